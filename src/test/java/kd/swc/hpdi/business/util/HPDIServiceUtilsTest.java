/*
 * Tests the static HPDIServiceUtils calls that write to and read from the payroll business-data
 * stores. synBizData routes each row by item and model type into the recurring, non-recurring or
 * record entity, and updateBlsed and deleteBizData answer a count of affected rows. A failing call
 * answers an empty map and leaves nothing written. The reads answer usage counts by code, item ids
 * per group, org relations and the primary relation per person. data and codes build the params
 * maps these calls take, and count and id look rows up by identify number.
 */
package kd.swc.hpdi.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class HPDIServiceUtilsTest {

    @BeforeEach
    void setUp() throws Exception {
        // Each test writes its own business data on top of these item, group and org-relation
        // rows.
        Fresh.db();
        // item 61 recurs, 62 does not; person 1 has a current primary org relation 31 and an old version 32
        Launcher.sql("INSERT INTO t_hsbs_bizitem (fid, fnumber, fcycle) VALUES (61, 'IT1', '1');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fnumber, fcycle) VALUES (62, 'IT2', '0');\n"
                + "INSERT INTO t_hsbs_bizitemgroup (fid, fnumber) VALUES (71, 'G1');\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (72, 71, 1, 61);\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (73, 71, 2, 62);\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fiscurrentversion, fisprimary) VALUES (31, 1, 41, '1', '1');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid, fadminorgid, fiscurrentversion, fisprimary) VALUES (32, 1, 42, '0', '1');\n");
    }

    @Test
    void writesStoreTheirEffectAndAnswerIt() {
        // BD1 uses recurring item 61 with model type "1", BD2 non-recurring item 62 with type "1",
        // and BD3 type "2"; each is expected in a different store.
        Map<String, Object> result = HPDIServiceUtils.synBizData(data(row("BD1", 61L, "1"), row("BD2", 62L, "1"), row("BD3", 61L, "2")));

        assertEquals(Boolean.TRUE, result.get("success"));
        assertEquals(1, count("hsas_recurbizdata", "BD1"));
        assertEquals(1, count("hsas_nonrecurbizdata", "BD2"));
        assertEquals(1, count("hsas_bizdatarecord", "BD3"));

        Map<String, Object> blsed = codes("BD1", "BD3");
        blsed.put("blsed", true);
        // Count 2 means both BD1 and BD3 were updated; BD2 was not named and keeps blsed false.
        assertEquals(2, HPDIServiceUtils.updateBlsed(blsed).get("count"));
        assertTrue(new SWCDataServiceHelper("hsas_recurbizdata").queryOne(id("hsas_recurbizdata", "BD1")).getBoolean("blsed"));
        assertTrue(!new SWCDataServiceHelper("hsas_nonrecurbizdata").queryOne(id("hsas_nonrecurbizdata", "BD2")).getBoolean("blsed"));

        // Count 1 for the single code BD2, after which its non-recurring row is gone.
        assertEquals(1, HPDIServiceUtils.deleteBizData(codes("BD2")).get("count"));
        assertEquals(0, count("hsas_nonrecurbizdata", "BD2"));
    }

    @Test
    void failedWriteAnswersEmptyMapAndLeavesNothingWritten() throws Exception {
        // An empty params map gives an empty answer.
        assertTrue(HPDIServiceUtils.synBizData(new HashMap<>()).isEmpty());
        // A null code counts every row, so all three stores must be empty.
        assertEquals(0, count("hsas_recurbizdata", null) + count("hsas_nonrecurbizdata", null) + count("hsas_bizdatarecord", null));

        // BD3 (horizontal) is deleted before BD1, which payroll has used, fails the call: the delete is rolled back
        HPDIServiceUtils.synBizData(data(row("BD1", 61L, "1"), row("BD3", 61L, "2")));
        Launcher.sql("UPDATE t_hsas_recurbizdata SET fusagecount = 2 WHERE fidentifynumber = 'BD1';\n");
        assertTrue(HPDIServiceUtils.deleteBizData(codes("BD3", "BD1")).isEmpty());
        // Both rows are still there, one each.
        assertEquals(1, count("hsas_bizdatarecord", "BD3"));
        assertEquals(1, count("hsas_recurbizdata", "BD1"));
    }

    @Test
    void readsAnswerWhatTheStoreHolds() throws Exception {
        HPDIServiceUtils.synBizData(data(row("BD1", 61L, "1"), row("BD2", 62L, "1")));
        Launcher.sql("UPDATE t_hsas_recurbizdata SET fusagecount = 2 WHERE fidentifynumber = 'BD1';\n");

        // BDX has no row and is left out of the answer rather than mapped to 0; BD2 answers its
        // stored 0.
        Map<String, Object> usage = HPDIServiceUtils.queryUsageCount(codes("BD1", "BD2", "BDX"));
        assertEquals(Map.of("BD1", 2, "BD2", 0), usage);
        // Group ids are keys as strings; item ids follow the group entries' fseq.
        assertEquals(List.of(61L, 62L), HPDIServiceUtils.getBizItemGroupData(List.of(71L)).get("71"));
        // Only relation 31, the current version, is listed; old version 32 is left out.
        assertEquals(1, HPDIServiceUtils.listEmpOrgrels(List.of(1L)).size());
        // Relation 31 is current and primary, giving admin org 41; person 2 has no relation and
        // gets an empty map.
        assertEquals(41L, HPDIServiceUtils.getPrimaryEmpposorgrel(1L).get("adminorg_id"));
        assertTrue(HPDIServiceUtils.getPrimaryEmpposorgrel(2L).isEmpty());
    }

    private static Map<String, Object> row(String code, long itemId, String modelType) {
        // Every row points at org relation 31 with value "100"; only code, item and model type
        // vary between rows.
        Map<String, Object> row = new HashMap<>();
        row.put("bizdatacode", code);
        row.put("bizitemid", itemId);
        row.put("modeltype", modelType);
        row.put("empposorgrelid", 31L);
        row.put("value", "100");
        return row;
    }

    @SafeVarargs
    private static Map<String, Object> data(Map<String, Object>... rows) {
        // synBizData reads its rows from the "data" key.
        Map<String, Object> params = new HashMap<>();
        params.put("data", Arrays.asList(rows));
        return params;
    }

    private static Map<String, Object> codes(String... codes) {
        // updateBlsed, deleteBizData and queryUsageCount read codes from the "bizdatacodes" key.
        Map<String, Object> params = new HashMap<>();
        params.put("bizdatacodes", Arrays.asList(codes));
        return params;
    }

    private static int count(String entity, String code) {
        // Selects only id; a null code drops the filter, otherwise rows must match identifynumber
        // exactly.
        return new SWCDataServiceHelper(entity).query("id", code == null ? null
                : new QFilter[]{new QFilter("identifynumber", "=", code)}).length;
    }

    private static Object id(String entity, String code) {
        // Primary key of the row in the entity whose identify number equals code.
        return new SWCDataServiceHelper(entity).queryOne("id", new QFilter[]{new QFilter("identifynumber", "=", code)}).getPkValue();
    }
}
