/*
 * Tests UEDDataReliabilityFilter. It rejects an entry when its original code already has waiting
 * update data (O1), already sits in bill B001 with status A (O2), or repeats an original code seen
 * earlier in the batch (O3). O4, found only in bill B002 with status C, passes. The next filter
 * runs once, after all three rejections are recorded.
 */
package kd.swc.hpdi.business.bizdata.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class UEDDataReliabilityFilterTest {
    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // O2 already sits in the open bill B001, O4 only in the audited bill B002
        Launcher.sql("INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbillstatus) VALUES (1, 'B001', 'A');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbillstatus) VALUES (2, 'B002', 'C');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode) VALUES (11, 1, 'O2');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode) VALUES (12, 2, 'O4');\n");
    }

    @Test
    void rejectsWaitingOpenAndRepeatedEntries() {
        DynamicObject waiting = new SWCDataServiceHelper("hpdi_bizdata").generateEmptyDynamicObject();
        waiting.set("bizdatacode", "O1");
        waiting.set("bizdatastatus", "1");
        waiting.set("billtype", "2");
        Map<String, Object> queryMap = new HashMap<>();
        // Existing data: O1 with status 1 and bill type 2, which the filter reports as data
        // already waiting for O1.
        queryMap.put("bizDataDynamicArray", new DynamicObject[]{waiting});
        List<DynamicObject> entries = List.of(entry("E1", "O1"), entry("E2", "O2"), entry("E3", "O3"),
                entry("E4", "O3"), entry("E5", "O4"));
        // A TreeMap keeps the codes sorted, so the key order can be asserted.
        Map<String, Map<String, Object>> responses = new TreeMap<>();
        List<Integer> passedOn = new ArrayList<>();

        // Records how many responses existed when the next filter ran, showing that every entry
        // was checked first.
        new UEDDataReliabilityFilter().doFilter(queryMap, entries, (q, e, f, r) -> passedOn.add(r.size()), responses);

        assertEquals(List.of(3), passedOn);
        // E3 passes as the first entry with O3, and E4 is rejected as its repeat. E5 passes.
        assertEquals(List.of("E1", "E2", "E4"), new ArrayList<>(responses.keySet()));
        assertEquals("原业务数据已存在更新失效日期业务数据（O1）。", responses.get("E1").get("key_result_error_msg"));
        assertEquals("原业务数据已存在更新失效日期的业务数据，单据编号：B001。", responses.get("E2").get("key_result_error_msg"));
        assertEquals("同批次下人员已存在该业务项目“更新失效日期”的业务数据。", responses.get("E4").get("key_result_error_msg"));
    }

    private static DynamicObject entry(String code, String originalCode) {
        DynamicObject entry = new SWCDataServiceHelper("hpdi_bizdatabillent").generateEmptyDynamicObject();
        entry.set("bizdatacode", code);
        entry.set("originalbizdatacode", originalCode);
        return entry;
    }
}
