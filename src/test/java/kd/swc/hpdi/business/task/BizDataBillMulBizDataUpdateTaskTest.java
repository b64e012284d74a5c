/*
 * Tests BizDataBillMulBizDataUpdateTask, which fills a bill's mulbizitem collection from its item
 * group when the bill has no entries there. The first test checks that bill 1 gets items 701 and
 * 702 in group order, that bill 2, already holding 703, is left alone, and that one run disables
 * the task. The second seeds more bills than one run finishes: the schedule stays on after the
 * first run, is turned off after the second, and by then no bill is left empty.
 */
package kd.swc.hpdi.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class BizDataBillMulBizDataUpdateTaskTest {
    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
    }

    @Test
    void billsLackingMulBizItemGetTheirGroupItems() throws Exception {
        Launcher.sql("INSERT INTO t_hsbs_bizitemgroup (fid, fnumber) VALUES (5, 'G1');\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (51, 5, 1, 701);\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (52, 5, 2, 702);\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbizitemgroupid) VALUES (1, 'B1', 5);\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbizitemgroupid) VALUES (2, 'B2', 5);\n"
                + "INSERT INTO t_hpdi_bizdatabill_mulbizitem (fid, fparentid, fseq, fbasedataid) VALUES (21, 2, 1, 703);\n");
        // The id of the scheduled task run, read back below from sch_task.
        String taskId = Launcher.task(BizDataBillMulBizDataUpdateTask.class.getName(), new HashMap<>());

        SWCDataServiceHelper bills = new SWCDataServiceHelper("hpdi_bizdatabill");
        // Items follow the group entries' fseq, so 701 comes before 702.
        assertEquals(List.of(701L, 702L), itemIds(bills.queryOne(1L)));
        // Bill 2 already had entry 703, so the group's items are not added to it.
        assertEquals(List.of(703L), itemIds(bills.queryOne(2L)));
        DynamicObject task = new SWCDataServiceHelper("sch_task").queryOne(Long.valueOf(taskId));
        assertFalse(task.getBoolean("job.enable"));
        assertFalse(task.getBoolean("schedule.enable"));
    }

    @Test
    void aFullBatchKeepsTheTaskScheduledUntilEveryBillIsFilled() throws Exception {
        Launcher.sql("INSERT INTO t_hsbs_bizitemgroup (fid, fnumber) VALUES (5, 'G1');\n"
                + "INSERT INTO t_hsbs_bizitemgroup_entryentity (fid, fparentid, fseq, fbizitemid) VALUES (51, 5, 1, 701);\n"
                + "INSERT INTO t_hpdi_bizdatabill (fid, fbillno, fbizitemgroupid) SELECT x, CONCAT('B', x), 5 FROM SYSTEM_RANGE(1, 10001);\n");
        SWCDataServiceHelper tasks = new SWCDataServiceHelper("sch_task");
        String first = Launcher.task(BizDataBillMulBizDataUpdateTask.class.getName(), new HashMap<>());
        // Schedule still on after the first run means bills were left unfilled for a later run.
        assertTrue(tasks.queryOne(Long.valueOf(first)).getBoolean("schedule.enable"));
        String second = Launcher.task(BizDataBillMulBizDataUpdateTask.class.getName(), new HashMap<>());
        // Each Launcher.task call answers its own id; the second one's schedule is off because no
        // unfilled bill remained.
        assertFalse(tasks.queryOne(Long.valueOf(second)).getBoolean("schedule.enable"));
        SWCDataServiceHelper bills = new SWCDataServiceHelper("hpdi_bizdatabill");
        // No bill has a null mulbizitem id, so the two runs together covered all 10001.
        assertEquals(0, bills.query("", new QFilter[]{new QFilter("mulbizitem.id", "is null", "")}).length);
    }

    private static List<Long> itemIds(DynamicObject bill) {
        // Reads fbasedataid_id from each collection row in collection order.
        return bill.getDynamicObjectCollection("mulbizitem").stream().map(r -> r.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
    }
}
