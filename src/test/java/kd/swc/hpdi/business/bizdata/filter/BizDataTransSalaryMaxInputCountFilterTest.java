/*
 * Tests that BizDataTransSalaryMaxInputCountFilter counts earlier uses of each entry's business
 * item by the same employee relation in period 501 and rejects entries past the item's maximum
 * input times. Item 701 allows one input but already has bill entry C1 and data C3, so NEW1 is
 * rejected with count 2. Item 702 allows five, so NEW2 passes. The next filter still runs once.
 */
package kd.swc.hpdi.business.bizdata.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.business.bizdata.enums.PresentErrorEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class BizDataTransSalaryMaxInputCountFilterTest {
    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // item 701 allows 1 input, 702 allows 5; one earlier bill entry for each, one pushed and one disabled record for 701
        Launcher.sql("INSERT INTO t_hsbs_bizitem (fid, fname, fmaxinputtime, fcycle) VALUES (701, '加班费', 1, '0');\n"
                + "INSERT INTO t_hsbs_bizitem (fid, fname, fmaxinputtime, fcycle) VALUES (702, '津贴', 5, '0');\n"
                + "INSERT INTO t_hrpi_person (fid, fnumber, fname) VALUES (301, 'P001', '张三');\n"
                + "INSERT INTO t_hrpi_empposorgrel (fid, fpersonid) VALUES (401, 301);\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fcalperiodid, fbillstatus) VALUES (1, 'B001', 501, 'B');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fcalperiodid, fbillstatus) VALUES (2, 'B002', 501, 'C');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode, fempposorgrelid) VALUES (11, 1, 'C1', 401);\n"
                + "INSERT INTO t_hpdi_bizdatabillent_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (111, 11, 1, 701);\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fbizdatacode, fempposorgrelid) VALUES (12, 1, 'C2', 401);\n"
                + "INSERT INTO t_hpdi_bizdatabillent_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (121, 12, 1, 702);\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fempposorgrelid, fbizitemid, fbizdatastatus, fapplyno) VALUES (21, 'C3', 401, 701, '2', 'B002');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, fempposorgrelid, fbizitemid, fbizdatastatus, fapplyno) VALUES (22, 'C4', 401, 701, '5', 'B002');\n");
    }

    @Test
    void flagsTheEntryPastItsMaximumAndPassesTheOneWithin() {
        List<DynamicObject> entries = List.of(entry("NEW1", 701L), entry("NEW2", 702L));
        BizDataTransSalaryMaxInputCountFilter filter = new BizDataTransSalaryMaxInputCountFilter();
        // The query map is built from the same entries first, and doFilter takes it as its first
        // argument.
        Map<String, Object> queryMap = filter.getQueryMap(entries);
        Map<String, Map<String, Object>> responses = new HashMap<>();
        List<String> passedOn = new ArrayList<>();

        // The lambda acts as the next filter; it runs once even though one entry was rejected.
        filter.doFilter(queryMap, entries, (q, e, f, r) -> passedOn.add("end"), responses);

        assertEquals(List.of("end"), passedOn);
        // Only NEW1 is rejected, since NEW2's item 702 has only the earlier entry C2 against a
        // limit of 5.
        assertEquals(1, responses.size());
        Map<String, Object> response = responses.get("NEW1");
        assertEquals(PresentErrorEnum.OUT_INPUT_TIME.getCode(), response.get("key_present_error_msg"));
        String msg = (String) response.get("key_result_error_msg");
        // The message names the person's number and name, the item, the count 2 and the limit 1,
        // followed by the counted data codes and bill numbers.
        assertTrue(msg.startsWith("P001 张三 在业务项目“加班费”的输入次数“2”超过业务项目的最大输入次数“1”。"), msg);
        for (String part : new String[]{"C1", "C3", "B001", "B002"}) {
            assertTrue(msg.contains(part), msg);
        }
        // C4 has bizdatastatus 5 and is left out of the message, while C3 with status 2 is
        // counted.
        assertFalse(msg.contains("C4"), msg);
    }

    private static DynamicObject entry(String code, long itemId) {
        // Sets period 501 and relation 401 so the entry lines up with the seeded bills and data
        // records.
        DynamicObject entry = new SWCDataServiceHelper("hpdi_bizdata").generateEmptyDynamicObject();
        entry.set("bizdatacode", code);
        entry.set("calperiod", 501L);
        entry.set("empposorgrel", 401L);
        entry.set("bizitem", itemId);
        return entry;
    }
}
