/*
 * Runs BizDataBillEntErrMsgUpdateTask once and checks that bill entries take the error message of
 * the business data with the same code, skipping data whose status the task leaves out. The seed
 * has BD1 with status "4" and a failure message, BD2 with status "1", entries 11 and 12 on BD1 and
 * entry 13 on BD2. After the run the task's sch_task row must have both its schedule and its job
 * turned off.
 */
package kd.swc.hpdi.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class BizDataBillEntErrMsgUpdateTaskTest {
    @BeforeEach
    void setUp() throws Exception {
        // Each test inserts its own rows after this reset.
        Fresh.db();
    }

    @Test
    void entriesTakeTheMessagesOfTheirBusinessDataAndTheTaskDisablesItself() throws Exception {
        Launcher.sql("INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, ferrormsg, fbizdatastatus) VALUES (1, 'BD1', '传入失败：期间已关闭', '4');\n"
                + "INSERT INTO t_hpdi_bizdata (fid, fbizdatacode, ferrormsg, fbizdatastatus) VALUES (2, 'BD2', '未推送', '1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatacode) VALUES (11, 'BD1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatacode) VALUES (12, 'BD1');\n"
                + "INSERT INTO t_hpdi_bizdatabillent (fid, fbizdatacode) VALUES (13, 'BD2');\n");
        // Launcher.task answers the scheduled task's id as a string, used below to read its
        // sch_task row.
        String taskId = Launcher.task(BizDataBillEntErrMsgUpdateTask.class.getName(), new HashMap<>());

        SWCDataServiceHelper ents = new SWCDataServiceHelper("hpdi_bizdatabillent");
        // Entries 11 and 12 share BD1, so one business-data row feeds several entries with the
        // same message.
        assertEquals("传入失败：期间已关闭", ents.queryOne(11L).getString("errormsg"));
        assertEquals("传入失败：期间已关闭", ents.queryOne(12L).getString("errormsg"));
        // status 1 is among the statuses the task leaves out
        assertNull(ents.queryOne(13L).getString("errormsg"));
        DynamicObject task = new SWCDataServiceHelper("sch_task").queryOne(Long.valueOf(taskId));
        // Both flags false after a single run shows the task switches itself off.
        assertFalse(task.getBoolean("schedule.enable"));
        assertFalse(task.getBoolean("job.enable"));
    }
}
