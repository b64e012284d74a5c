/*
 * Tests BizItemConflictFilter on group G1. Cycle item 701 already has data S1 for employee
 * relation 401 and dimension 601, and 702 is a one-off item. Under match rule 1 and match rule 2
 * alike, the old relations of the batch's codes NEW1 and NEW2 are replaced by one relation from
 * NEW1 to S1 carrying billno B009. The unrelated OTHER row stays, NEW1's entry gets relationdata
 * A, and the next filter runs once.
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

class BizItemConflictFilterTest {
    /**
     * Reads every relation row back after the run.
     */
    private final SWCDataServiceHelper relations = new SWCDataServiceHelper("hpdi_bizdatarelation");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // group 5: cycle item 701, one-off item 702; data S1 submitted earlier for 701; old relations of the batch's codes
        Launcher.sql("INSERT INTO t_hsbs_bizitem (fid, fname, fcycle) VALUES (701, '房补', '1');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fname, fcycle) VALUES (702, '奖金', '0');\n"
                + "INSERT INTO t_hsbs_bizitemgroup (fid, fnumber) VALUES (5, 'G1');\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (51, 5, 1, 701);\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (52, 5, 2, 702);\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid) VALUES (401, 301);\n"
                + "INSERT INTO t_hsbs_bizdatadim (fid, fpayrollgroupid) VALUES (601, 801);\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fempposorgrelid, fbizitemid, fbizdatadimid, fbizdatastatus, fbilltype, feffectivedate)"
                + " VALUES (21, 'S1', 401, 701, 601, '2', '1', '2024-01-01');\n"
                + "INSERT INTO t_hpdi_bizdatarelation (fid, fbizdatacode, frelationbizdatacode) VALUES (31, 'NEW1', 'OLD');\n"
                + "INSERT INTO t_hpdi_bizdatarelation (fid, fbizdatacode, frelationbizdatacode) VALUES (32, 'NEW2', 'OLD');\n"
                + "INSERT INTO t_hpdi_bizdatarelation (fid, fbizdatacode, frelationbizdatacode) VALUES (33, 'OTHER', 'OLD');\n");
    }

    @Test
    void matchByEmployeeRebuildsTheRelations() throws Exception {
        runWithMatchRule("1");
    }

    @Test
    void matchByDimensionRebuildsTheRelations() throws Exception {
        runWithMatchRule("2");
    }

    private void runWithMatchRule(String matchRule) throws Exception {
        // The two tests differ only in this rule's fmatchrule value, and both expect the same
        // outcome.
        Launcher.sql("INSERT INTO t_hsbs_bizdataobjrule (fid, fbizitemgroupid, fmatchrule) VALUES (6, 5, '" + matchRule + "');\n");
        Map<String, Object> queryMap = new HashMap<>();
        // The filter receives the group as a loaded object under bizitemgroup, and billno B009,
        // which ends up on the new relation.
        queryMap.put("bizitemgroup", new SWCDataServiceHelper("hsbs_bizitemgroup").queryOne(5L));
        queryMap.put("billno", "B009");
        DynamicObject cycleEntry = entry("NEW1", 701L);
        List<DynamicObject> entries = List.of(cycleEntry, entry("NEW2", 702L));
        List<String> passedOn = new ArrayList<>();

        new BizItemConflictFilter().doFilter(queryMap, entries, (q, e, f, r) -> passedOn.add("end"), new HashMap<>());

        assertEquals(List.of("end"), passedOn);
        DynamicObject[] all = relations.query("", null, "bizdatacode");
        // Two rows remain: the new NEW1-to-S1 row and OTHER, which was not a batch code. NEW1-OLD
        // and NEW2-OLD are gone.
        assertEquals(2, all.length);
        assertEquals("NEW1", all[0].getString("bizdatacode"));
        assertEquals("S1", all[0].getString("relationbizdatacode"));
        assertEquals("B", all[0].getString("isconfilct"));
        assertEquals("B009", all[0].getString("billno"));
        assertEquals("OTHER", all[1].getString("bizdatacode"));
        // relationdata is written on the entry object itself, so the caller sees it without
        // reloading.
        assertEquals("A", cycleEntry.getString("relationdata"));
    }

    private static DynamicObject entry(String code, long itemId) {
        DynamicObject entry = new SWCDataServiceHelper("hpdi_bizdatabillent").generateEmptyDynamicObject();
        entry.set("bizdatacode", code);
        entry.set("empposorgrel", 401L);
        entry.set("bizdatadim", 601L);
        // The business item sits in a detail row of entryentity, not on the entry itself.
        DynamicObject detail = entry.getDynamicObjectCollection("entryentity").addNew();
        detail.set("bizitem", itemId);
        detail.set("effectivedate", "2024-03-01");
        return entry;
    }
}
