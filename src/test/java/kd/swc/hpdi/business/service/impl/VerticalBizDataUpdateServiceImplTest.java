/*
 * Tests the vertical business-data page service: assembleSchema builds column definitions,
 * assembleData turns record ids into page rows whose fields sit under a "data" map, and batchSave
 * writes edited rows back. setUp seeds person 7 with org relation 70 and four hpdi_bizdata
 * records: 1 and 2 linked to that relation, and 3 and 4 reusing code BD1 with bill type 2, record
 * 4 having status "2". The row helper feeds assembleData's own output, with a chosen dataindex,
 * into batchSave, so the tests follow the page's round trip.
 */
package kd.swc.hpdi.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class VerticalBizDataUpdateServiceImplTest {
    /**
     * JUnit creates a new test instance per method, so each test gets its own service and helper.
     */
    private final VerticalBizDataUpdateServiceImpl service = new VerticalBizDataUpdateServiceImpl();
    private final SWCDataServiceHelper bizData = new SWCDataServiceHelper("hpdi_bizdata");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // 1 and 2 are edited on the page; 3 waits on a bill of type 2 with the code of 1, 4 has been pushed
        Launcher.sql("INSERT INTO t_hrpi_person (fid, fnumber, fname) VALUES (7, 'E007', '张三');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fboid) VALUES (70, 7, 70);\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fempposorgrelid, fvalue, feffectivedate, fbizdatastatus, fbilltype) VALUES (1, 'BD1', 70, '100', DATE '2024-01-01', '1', '1');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fempposorgrelid, fvalue, feffectivedate, fbizdatastatus, fbilltype) VALUES (2, 'BD2', 70, '200', DATE '2024-02-01', '1', '1');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fvalue, feffectivedate, fexpirydate, fbizdatastatus, fbilltype) VALUES (3, 'BD1', '100', DATE '2024-01-01', DATE '2024-12-31', '1', '2');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fvalue, feffectivedate, fbizdatastatus, fbilltype) VALUES (4, 'BD1', '100', DATE '2024-01-01', '2', '2');\n");
    }

    @Test
    void expiryDateColumnIsShownOnlyForCycleItems() {
        // The expirydate column is in the schema in both cases; only its hidden flag follows
        // isCycle.
        assertEquals(true, expiryColumn(false).get("hidden"));
        assertEquals(false, expiryColumn(true).get("hidden"));
    }

    @Test
    void rowsComeBackInTheCallersIdOrder() {
        // Ids passed as 2 then 1 must come back in that order; dataindex counts from 1, and the
        // person number is reached through relation 70 to person 7.
        List<Map<String, Object>> rows = service.assembleData(List.of(2L, 1L), service.assembleSchema(List.of(), false), List.of());
        Map<String, Object> first = data(rows.get(0));
        assertEquals(2L, first.get("dataid"));
        assertEquals(1, first.get("dataindex"));
        assertEquals("E007", first.get("person_number"));
        // Dates come back as yyyy-MM-dd strings.
        assertEquals("2024-02-01", first.get("effectivedate"));
        assertEquals(1L, data(rows.get(1)).get("dataid"));
    }

    @Test
    void batchSaveWritesTheEditsAndCopiesThemOntoWaitingBillType2Data() {
        // Starts from record 1 as assembleData shows it, so only value and description differ from
        // the stored row.
        Map<String, Object> row = row(1L, 2);
        row.put("value", "150");
        row.put("description", "调整");

        Map<String, Object> result = service.batchSave(List.of(row), List.of());

        assertTrue((Boolean) result.get("success"));
        assertEquals("150", bizData.queryOne(1L).getString("value"));
        // Record 3 shares code BD1, has bill type 2 and status "1", so the edits saved on record 1
        // are copied onto it.
        assertEquals("调整", bizData.queryOne(3L).getString("description"));
        assertEquals("150", bizData.queryOne(3L).getString("value"));
        // the copy keeps the target's own expiry date, bill type and record id
        assertEquals("2024-12-31", bizData.queryOne(3L).getString("expirydate").substring(0, 10));
        assertEquals("2", bizData.queryOne(3L).getString("billtype"));
        // pushed data is left alone
        assertEquals("100", bizData.queryOne(4L).getString("value"));
    }

    @Test
    void aFailingSaveWritesNothingAndReportsThePageRow() {
        // good edits record 1 at page row 1; emptied clears the value of record 2 at page row 2.
        Map<String, Object> good = row(1L, 1);
        good.put("value", "999");
        Map<String, Object> emptied = row(2L, 2);
        emptied.put("value", "");

        Map<String, Object> result = service.batchSave(List.of(good, emptied), List.of());

        assertFalse((Boolean) result.get("success"));
        // The error map is keyed by dataindex, so only page row 2 appears, and the message opens
        // with that row's prefix.
        assertEquals(Collections.singleton(2), ((Map<?, ?>) result.get("data")).keySet());
        assertTrue(result.get("msg").toString().startsWith("第2行："), result.toString());
        // Both records keep their seed values, so record 1's valid edit was not written either:
        // one bad row blocks the whole batch.
        assertEquals("100", bizData.queryOne(1L).getString("value"));
        assertEquals("200", bizData.queryOne(2L).getString("value"));
    }

    private Map<String, Object> expiryColumn(boolean isCycle) {
        // Picks the column whose key is expirydate; orElseThrow fails the test if the schema lacks
        // it.
        return service.assembleSchema(List.of(), isCycle).stream()
                .filter(column -> "expirydate".equals(column.get("key"))).findFirst().orElseThrow();
    }

    private Map<String, Object> row(long id, int index) {
        // Copies the data map into a HashMap so fields can be changed, then sets dataindex to the
        // page row the errors should report.
        Map<String, Object> row = new HashMap<>(data(service.assembleData(List.of(id), List.of(), List.of()).get(0)));
        row.put("dataindex", index);
        return row;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(Map<String, Object> row) {
        // Unchecked cast: each assembleData row holds its field map under "data".
        return (Map<String, Object>) row.get("data");
    }
}
