/*
 * Drives two message consumers end to end through Launcher.mq and checks whether each reply starts
 * with ack or deny. SyncBizDataConsumer turns bill 100 into one hpdi_bizdata row per sub-entry and
 * updates the bill's entry and data status. BizDataTransSalaryConsumer then takes those rows by id
 * and apply number and writes them to payroll, sending each to recurring or non-recurring data.
 * The push test depends on the sync step, because it uses the ids the sync created. A second test
 * seeds bizdata directly to show that a row lacking a code fails the push for its entry and bill.
 */
package kd.swc.hpdi.business.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

/** An audited bill becomes business data, which is then pushed to payroll. */
class BizDataConsumersTest {

    /**
     * These consumer class names are passed to Launcher.mq together with the JSON message body.
     */
    private static final String SYNC = "kd.swc.hpdi.business.consumer.SyncBizDataConsumer";
    private static final String PUSH = "kd.swc.hpdi.business.consumer.BizDataTransSalaryConsumer";

    @BeforeEach
    void seed() throws Exception {
        Fresh.db();
        // Item 20 has fcycle '1' and item 21 has fcycle '0', so after the push they land in
        // hsas_recurbizdata and hsas_nonrecurbizdata respectively. Bill 100 starts with bill
        // status C and data status 1.
        Launcher.sql("INSERT INTO t_hsbs_bizitemgroup (fid, fmodeltype) VALUES (10, '1');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fcycle) VALUES (20, '1');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fcycle) VALUES (21, '0');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbillstatus, fdatastatus, fbizitemgroupid, fischange) VALUES (100, 'B1', 'C', '1', 10, '0');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode) VALUES (200, 100, 'C1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent_entryentity (fid, fparentid, fseq, fbizitemid, fvalue, feffectivedate) VALUES (300, 200, 1, 20, '100', '2024-01-01');\n"
                + "INSERT INTO t_hpdi_bizdatabillent_entryentity (fid, fparentid, fseq, fbizitemid, fvalue, feffectivedate) VALUES (301, 200, 2, 21, '200', '2024-01-01');\n");
    }

    @Test
    void auditedBillBecomesBizDataThenIsPushed() throws Exception {
        assertTrue(Launcher.mq(SYNC, "{\"bizdatabillid\":100}").startsWith("ack"));
        DynamicObject[] bizDatas = rows("hpdi_bizdata");
        // The bill's one entry has two sub-entries, which give two bizdata rows.
        assertEquals(2, bizDatas.length);
        assertEquals("B1", bizDatas[0].getString("applyno"));
        assertEquals("1", bizDatas[1].getString("bizdatastatus"));
        assertEquals("1", rows("hpdi_bizdatabillent")[0].getString("enttranssalarystatus"));
        assertEquals("2", rows("hpdi_bizdatabill")[0].getString("datastatus"));
        // the bill no longer qualifies: acked, nothing made twice
        assertTrue(Launcher.mq(SYNC, "{\"bizdatabillid\":100}").startsWith("ack"));
        assertEquals(2, rows("hpdi_bizdata").length);
        // Sending the bill id as a JSON string instead of a number is denied rather than acked.
        assertTrue(Launcher.mq(SYNC, "{\"bizdatabillid\":\"100\"}").startsWith("deny"));

        // The ids come from the rows made by the sync step, so this push works only after it.
        String ids = bizDatas[0].getPkValue() + "," + bizDatas[1].getPkValue();
        assertTrue(Launcher.mq(PUSH, "{\"applyno\":\"B1\",\"bizDataIds\":[" + ids + "]}").startsWith("ack"));
        for (DynamicObject bizData : rows("hpdi_bizdata")) {
            assertEquals("2", bizData.getString("bizdatastatus"));
        }
        assertEquals("2", rows("hpdi_bizdatabillent")[0].getString("enttranssalarystatus"));
        assertEquals("3", rows("hpdi_bizdatabill")[0].getString("transsalarystatus"));
        // The cycle-1 item went to recurring data with datasources 3, while item 21 with cycle '0'
        // went to non-recurring data.
        assertEquals("3", rows("hsas_recurbizdata")[0].getString("datasources"));
        assertEquals(21L, rows("hsas_nonrecurbizdata")[0].getLong("bizitem.id"));
        // An apply number sent as a number rather than a string is denied.
        assertTrue(Launcher.mq(PUSH, "{\"applyno\":1,\"bizDataIds\":[" + ids + "]}").startsWith("deny"));
    }

    @Test
    void rowWithoutCodeFailsThePush() throws Exception {
        // Row 501 has an empty bizdatacode. Both rows share apply number B1 and code C1's bill, so
        // they map to the same bill entry.
        Launcher.sql("INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fapplyno, fbizitemid, fbizitemgroupid, fbizdatastatus) VALUES (500, 'C1', 'B1', 20, 10, '1');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fapplyno, fbizitemid, fbizitemgroupid, fbizdatastatus) VALUES (501, '', 'B1', 21, 10, '1');\n");
        // The message is still acked. The failure shows as status 4 on both entry and bill, with
        // an error mentioning 识别号. No recurring row is written, not even for the valid row 500.
        assertTrue(Launcher.mq(PUSH, "{\"applyno\":\"B1\",\"bizDataIds\":[500,501]}").startsWith("ack"));
        DynamicObject entry = rows("hpdi_bizdatabillent")[0];
        assertEquals("4", entry.getString("enttranssalarystatus"));
        assertTrue(entry.getString("errormsg").contains("识别号"));
        assertEquals("4", rows("hpdi_bizdatabill")[0].getString("transsalarystatus"));
        assertEquals(0, rows("hsas_recurbizdata").length);
    }

    private static DynamicObject[] rows(String entity) {
        // The empty filter array selects every row, and ordering by id makes index 0 the earliest
        // row.
        return new SWCDataServiceHelper(entity).query("", new QFilter[0], "id");
    }
}
