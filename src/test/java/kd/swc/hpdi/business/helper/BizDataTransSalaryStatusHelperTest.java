/*
 * Checks that refreshBizDataBillTransStatus derives each bill's transfer-to-salary status from its
 * entries' enttranssalarystatus values and resets the bill's ischange flag to '0'. Called with
 * null, it refreshes every bill whose ischange is '1'. Called with a list, it refreshes only the
 * listed ids and leaves other bills as they were. Bill 4 has ischange '0', so its arbitrary status
 * 'x' is kept.
 */
package kd.swc.hpdi.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.constants.BizDataTransSalaryStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class BizDataTransSalaryStatusHelperTest {
    private final SWCDataServiceHelper bills = new SWCDataServiceHelper("hpdi_bizdatabill");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // bill 1: all pushed; bill 2: pushed and failed; bill 3: to be pushed among others; bill 4: not flagged
        Launcher.sql("INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fischange) VALUES (1, 'B1', '1');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fischange) VALUES (2, 'B2', '1');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fischange) VALUES (3, 'B3', '1');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fischange, ftranssalarystatus) VALUES (4, 'B4', '0', 'x');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (11, 1, '2');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (12, 1, '2');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (21, 2, '2');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (22, 2, '4');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (31, 3, '4');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (32, 3, '1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatabillid, fenttranssalarystatus) VALUES (41, 4, '2');\n");
    }

    @Test
    void billStatusFollowsItsEntries() {
        // Null places no restriction on ids, so every flagged bill is refreshed.
        BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(null);

        // Entries that are all '2' give ALL_PUSHED. A mix of '2' and '4' gives SUB_PUSHED_FAIL,
        // and '4' with '1' gives SUB_TO_BE_PUSH.
        assertBill(1L, BizDataTransSalaryStatusEnum.ALL_PUSHED.getCode(), "0");
        assertBill(2L, BizDataTransSalaryStatusEnum.SUB_PUSHED_FAIL.getCode(), "0");
        assertBill(3L, BizDataTransSalaryStatusEnum.SUB_TO_BE_PUSH.getCode(), "0");
        // Bill 4 keeps 'x' despite its pushed entry, because it was not flagged for change.
        assertBill(4L, "x", "0");
    }

    @Test
    void onlyTheListedBillsAreRefreshed() {
        BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(Collections.singletonList(2L));

        // Bill 1 is outside the list, so no status is written and its flag is still '1'.
        assertBill(1L, null, "1");
        assertBill(2L, BizDataTransSalaryStatusEnum.SUB_PUSHED_FAIL.getCode(), "0");
    }

    /**
     * Reloads one bill and checks both its status and its change flag.
     */
    private void assertBill(long id, String status, String isChange) {
        DynamicObject bill = bills.queryOne(id);
        assertEquals(status, bill.getString("transsalarystatus"));
        assertEquals(isChange, bill.getString("ischange"));
    }
}
