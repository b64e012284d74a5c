/*
 * Checks that UEDItemFilter passes on only the bill entries whose business item belongs to the
 * queried item group. Group 5 holds item 701, and the entries carry items 701, 702 and 709.
 * Exactly one entry reaches the next step. The entry with the existing but out-of-group item 702
 * gets an error response under its bizdatacode.
 */
package kd.swc.hpdi.business.bizdata.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class UEDItemFilterTest {
    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // group 5 holds item 701 only; 702 exists outside it; 709 does not exist
        Launcher.sql("INSERT INTO t_hsbs_bizitem (fid, fname) VALUES (701, '房补');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fname) VALUES (702, '奖金');\n"
                + "INSERT INTO t_hsbs_bizitemgroup (fid, fnumber) VALUES (5, 'G1');\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (51, 5, 1, 701);\n");
    }

    @Test
    void rejectsAnExistingItemOutsideTheGroup() {
        Map<String, Object> queryMap = new HashMap<>();
        // The filter reads the item group from queryMap under "bizitemgroup", so the group row
        // loaded by id 5 goes there before the call.
        queryMap.put("bizitemgroup", new SWCDataServiceHelper("hsbs_bizitemgroup").queryOne(5L));
        List<DynamicObject> entries = List.of(entry("E1", 701L), entry("E2", 702L), entry("E3", 709L));
        Map<String, Map<String, Object>> responses = new HashMap<>();
        List<Integer> passedOn = new ArrayList<>();

        // The lambda receives the list the filter passes on and records its size, so passedOn
        // shows how many entries survived.
        new UEDItemFilter().doFilter(queryMap, entries, (q, e, f, r) -> passedOn.add(r.size()), responses);

        // There is one call carrying one entry, because only E1 with item 701 is inside group 5.
        assertEquals(List.of(1), passedOn);
        assertEquals("业务项目“奖金”未匹配到数据（业务项目不存在、不可用或不在当前单据的业务项目范围内）。",
                responses.get("E2").get("key_result_error_msg"));
    }

    /**
     * Builds a bill entry with the given code and a single sub-entry pointing at itemId, which is
     * the shape the filter reads.
     */
    private static DynamicObject entry(String code, long itemId) {
        DynamicObject entry = new SWCDataServiceHelper("hpdi_bizdatabillent").generateEmptyDynamicObject();
        entry.set("bizdatacode", code);
        entry.getDynamicObjectCollection("entryentity").addNew().set("bizitem", itemId);
        return entry;
    }
}
