/*
 * Exercises BizDataBillHelper against bills shown in a StandInFormView, which records tip
 * notifications, invoked operations and control visibility. checkAndSaveBaseData cancels the
 * operation with one tip naming the required header fields when a field is empty. For a changed
 * complete header it invokes save and then modify. An unchanged header gets only modify, but
 * checkBillIsNeedSave still reports a save once the bill's entry-change cache holds ids.
 * setVisibleBtnCalsummary shows the summary button only in one case: bill 1, whose group has model
 * type 2 and two entries, with the auto-summary property set to false.
 */
package kd.swc.hpdi.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import standin.Fresh;
import standin.Launcher;
import standin.form.StandInFormView;

class BizDataBillHelperTest {
    /**
     * This is the system property the helper reads. tearDown clears it so one test's setting
     * cannot leak into the next.
     */
    private static final String AUTO_SUMMARY = "SWC_HPDI_BIZDATABILL_ISAUTOCALCSUMMARY";

    private final SWCDataServiceHelper bills = new SWCDataServiceHelper("hpdi_bizdatabill");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        // group 5 horizontal, group 6 vertical; bill 1 complete, bill 2 lacks its calculation period
        Launcher.sql("INSERT INTO t_haos_adminorghr (fid, fname) VALUES (201, '总部');\n"
                + "INSERT INTO t_hsbs_calperiod (fid, fname) VALUES (501, '2024-03');\n"
                + "INSERT INTO t_hsbs_bizitemgroup (fid, fmodeltype) VALUES (5, '2');\n"
                + "INSERT INTO t_hsbs_bizitemgroup (fid, fmodeltype) VALUES (6, '1');\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbillname, fbilltype, fadminorgid, fbizitemgroupid, fcalperiodid, fbizdatacount)"
                + " VALUES (1, 'B001', '三月加班', '1', 201, 5, 501, 2);\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbillname, fbilltype, fadminorgid, fbizitemgroupid, fbizdatacount)"
                + " VALUES (2, 'B002', '三月津贴', '1', 201, 6, 3);\n");
    }

    @AfterEach
    void tearDown() {
        System.clearProperty(AUTO_SUMMARY);
        // The entry-change cache for bill 1 is shared application state. Resetting it after each
        // test keeps the checkBillIsNeedSave case from affecting later tests.
        SWCAppCache.get("hpdi_bizdatabill_entry_changed_1").put("changed_entry_id_collection", null);
    }

    @Test
    void refusesAHeaderWithAnEmptyRequiredField() {
        StandInFormView view = changedView(2L);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();

        // Bill 2 has an emptied name and no calculation period, so the check fails before any
        // operation is invoked.
        assertFalse(BizDataBillHelper.checkAndSaveBaseData(view, args));

        assertTrue(args.isCancel());
        assertEquals(List.of("请填写“单据名称”、“行政组织”、“薪资期间”。"), view.getTipNotifications());
        assertEquals(List.of(), view.getInvokedOperations());
        assertEquals("三月津贴", bills.queryOne(2L).getString("billname"));
    }

    @Test
    void savesAChangedCompleteHeaderThenModifies() {
        StandInFormView view = changedView(1L);
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs();

        assertTrue(BizDataBillHelper.checkAndSaveBaseData(view, args));

        assertFalse(args.isCancel());
        // Save runs before modify, and the renamed value reaches the database.
        assertEquals(List.of("save", "modify"), view.getInvokedOperations());
        assertEquals("改名", bills.queryOne(1L).getString("billname"));
        // unchanged header: only modify, unless entries were changed
        StandInFormView unchanged = new StandInFormView(bills.queryOne(1L));
        assertTrue(BizDataBillHelper.checkAndSaveBaseData(unchanged, args));
        assertEquals(List.of("modify"), unchanged.getInvokedOperations());
        // Adding entry id 11 to bill 1's cache marks an entry as changed, which by itself makes a
        // save needed.
        SWCAppCache.get("hpdi_bizdatabill_entry_changed_1").put("changed_entry_id_collection", new HashSet<>(Set.of(11L)));
        assertTrue(BizDataBillHelper.checkBillIsNeedSave(unchanged, null));
    }

    @Test
    void summaryButtonOnlyForAHorizontalBillOfTwoEntriesWithoutAutoSummary() {
        StandInFormView horizontal = new StandInFormView(bills.queryOne(1L));
        StandInFormView vertical = new StandInFormView(bills.queryOne(2L));
        BizDataBillHelper.setVisibleBtnCalsummary(horizontal);
        // With the auto-summary property unset, the button stays hidden even for the horizontal
        // bill.
        assertFalse(horizontal.getVisible("btn_calsummary"));

        System.setProperty(AUTO_SUMMARY, "false");
        BizDataBillHelper.setVisibleBtnCalsummary(horizontal);
        BizDataBillHelper.setVisibleBtnCalsummary(vertical);
        assertTrue(horizontal.getVisible("btn_calsummary"));
        // Bill 2's group 6 has model type 1, so the button stays hidden even with the property set
        // to false.
        assertFalse(vertical.getVisible("btn_calsummary"));

        // Dropping the entry count from 2 to 1 hides the button again.
        horizontal.getModel().getDataEntity().set("bizdatacount", 1);
        BizDataBillHelper.setVisibleBtnCalsummary(horizontal);
        assertFalse(horizontal.getVisible("btn_calsummary"));
    }

    /**
     * Loads a bill and renames it, using "改名" for bill 1 and an empty name for any other. It then
     * flags the model as changed on billname so the helper treats the header as edited.
     */
    private StandInFormView changedView(long billId) {
        DynamicObject bill = bills.queryOne(billId);
        bill.set("billname", billId == 1L ? "改名" : "");
        StandInFormView view = new StandInFormView(bill);
        view.getModel().setDataChanged(true);
        view.getModel().setChangeDesc("billname");
        return view;
    }
}
