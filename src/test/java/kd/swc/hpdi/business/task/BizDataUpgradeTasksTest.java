/*
 * Tests three one-shot upgrade tasks started by class name through run. The detail update fills
 * missing bill counts from their entries, the count update copies usage figures from the
 * recurring, non-recurring and record stores into business data while keeping upgrade records as
 * checkpoints, and the status task moves business-data statuses and messages into bill entries.
 * rows reads every row of an entity ordered by id, so array positions match the ascending seeded
 * fids.
 */
package kd.swc.hpdi.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

/** One-shot upgrades of bills and business data, each disabling its schedule. */
class BizDataUpgradeTasksTest {

    @BeforeEach
    void fresh() throws Exception {
        Fresh.db();
    }

    @Test
    void detailUpdateSetsCountsOfOldBills() throws Exception {
        Launcher.sql("INSERT INTO t_hpdi_bizdatabill (fid, fbillno) VALUES (100, 'B1');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbizdatacount) VALUES (101, 'B2', 5);\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid) VALUES (200, 100);\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid) VALUES (201, 100);\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid) VALUES (202, 101);\n");
        // Bill 100 has no count and two entries, so it gets 2; bill 101 already holds 5 and keeps
        // it despite having one entry.
        String taskId = run("BizDataBillDetailUpdateTask");
        DynamicObject[] bills = rows("hpdi_bizdatabill");
        assertEquals(2, bills[0].getInt("bizdatacount"));
        assertEquals(5, bills[1].getInt("bizdatacount"));
        assertFalse(scheduleEnabled(taskId));
    }

    @Test
    void countUpdateResumesFromItsCheckpoints() throws Exception {
        Launcher.sql("INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fbizitemid) VALUES (1, 'C1', 20);\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fbizitemid) VALUES (2, 'C2', 21);\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fbizitemid) VALUES (3, 'C3', 20);\n"
                + "INSERT INTO t_hsas_recurbizdata (fid, fidentifynumber, fbizitemid, fdatasources, fusagecount, fnocounttimes) VALUES (10, 'C1', 20, '3', 3, 1);\n"
                + "INSERT INTO t_hsas_bizdatarecord (fid, fidentifynumber, fdatasources, fusagecount, fnocounttimes) VALUES (11, 'C3', '3', 2, 0);\n");
        // Matching is by code: C1 takes usage 3 from recurring row 10, C3 takes 2 from record row
        // 11, and C2 has no source yet.
        String taskId = run("BizDataCountUpdateTask");
        assertEquals(3, rows("hpdi_bizdata")[0].getInt("usagecount"));
        assertEquals(2, rows("hpdi_bizdata")[2].getInt("usagecount"));
        assertFalse(scheduleEnabled(taskId));
        // second run: only rows past the checkpoint are sent
        Launcher.sql("UPDATE t_hsas_recurbizdata SET fusagecount = 9;\n"
                + "INSERT INTO t_hsas_nonrecurbizdata (fid, fidentifynumber, fbizitemid, fdatasources, fusagecount, fnocounttimes) VALUES (12, 'C2', 21, '3', 0, 4);\n");
        run("BizDataCountUpdateTask");
        DynamicObject[] bizDatas = rows("hpdi_bizdata");
        assertEquals(3, bizDatas[0].getInt("usagecount"));
        assertEquals(4, bizDatas[1].getInt("nocounttimes"));
        DynamicObject[] records = rows("hsas_upgraderecord");
        // Three upgrade records over both runs, all successful, the last ending at id 12, the new
        // row.
        assertEquals(3, records.length);
        for (DynamicObject record : records) {
            assertTrue(record.getBoolean("issuccess"));
        }
        assertEquals(12L, records[2].getLong("lastdataid"));
    }

    @Test
    void statusTaskMovesStatusesIntoEntriesOnce() throws Exception {
        Launcher.sql("INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fischange) VALUES (100, 'B1', '0');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode) VALUES (200, 100, 'C1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode) VALUES (201, 100, 'C2');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fapplyno, fsubmission, fbizdatastatus) VALUES (1, 'C1', 'B1', '1', '2');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fapplyno, fsubmission, fbizdatastatus, ferrormsg) VALUES (2, 'C2', 'B1', '1', '4', 'bad');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fapplyno, fsubmission, fbizdatastatus) VALUES (3, 'C2', 'B9', '1', '5');\n");
        // Entry 200 gets C1's status "2"; entry 201 gets C2's status "4" and message "bad". The C2
        // row with apply number B9 and status "5" is not used, so matching goes by bill number as
        // well as code.
        String taskId = run("BizDataTransSalaryStatusTask");
        DynamicObject[] entries = rows("hpdi_bizdatabillent");
        assertEquals("2", entries[0].getString("enttranssalarystatus"));
        // C1 had no error message, so the entry's stays null.
        assertNull(entries[0].getString("errormsg"));
        assertEquals("4", entries[1].getString("enttranssalarystatus"));
        assertEquals("bad", entries[1].getString("errormsg"));
        // The bill's ischange flag goes from "0" to "1".
        assertEquals("1", rows("hpdi_bizdatabill")[0].getString("ischange"));
        assertTrue(rows("hsas_upgraderecord")[0].getBoolean("issuccess"));
        assertFalse(scheduleEnabled(taskId));
        // a second run does nothing
        Launcher.sql("UPDATE t_hpdi_bizdata SET fbizdatastatus = '6';\n");
        run("BizDataTransSalaryStatusTask");
        assertEquals("2", rows("hpdi_bizdatabillent")[0].getString("enttranssalarystatus"));
    }

    private static String run(String task) throws Exception {
        // Tasks are loaded by full class name from this package.
        return Launcher.task("kd.swc.hpdi.business.task." + task, new HashMap<>());
    }

    private static boolean scheduleEnabled(String taskId) {
        // Reads the sch_task row by the string id that Launcher.task answered.
        return new SWCDataServiceHelper("sch_task").queryOne(taskId).getBoolean("schedule.enable");
    }

    private static DynamicObject[] rows(String entity) {
        // Empty select list and no filters, ordered by id.
        return new SWCDataServiceHelper(entity).query("", new QFilter[0], "id");
    }
}
