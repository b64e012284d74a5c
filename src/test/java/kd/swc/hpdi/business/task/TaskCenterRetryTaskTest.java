/*
 * Tests TaskCenterRetryTask, which reruns task-center entries that fall inside a look-back window.
 * setUp seeds shared collaboration data; the test then creates three received messages and five
 * tasks, clears the collaboration log and runs the task with retryHours "2". The tasks in statuses
 * E, F and B created now must end as C, while the E task dated 26 hours back and the task already
 * at C are not run. The collaboration log read afterwards gives the order in which messages were
 * executed.
 */
package kd.swc.hpdi.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.business.msgreceive.CollaTestData;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;

class TaskCenterRetryTaskTest {
    private final SWCDataServiceHelper tasks = new SWCDataServiceHelper("hpdi_taskcenter");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        CollaTestData.seed();
    }

    @Test
    void failedAndWaitingTasksOfTheWindowRunByFlowTypeOldOnesStay() throws Exception {
        String both = CollaTestData.MSG;
        // Each of the three receive ids gets a record carrying the same message content.
        CollaTestData.msgReceive(200L, both);
        CollaTestData.msgReceive(201L, both);
        CollaTestData.msgReceive(202L, both);
        Date now = new Date();
        DynamicObject flow1 = CollaTestData.task(200L, 11L, "E", "1", now, 81L);
        DynamicObject flow2 = CollaTestData.task(201L, 12L, "F", "2", now, 81L);
        DynamicObject other = CollaTestData.task(202L, 11L, "B", "3", now, 81L);
        // 26 × 3,600,000 ms puts this task 26 hours back, far outside the 2-hour window.
        DynamicObject old = CollaTestData.task(202L, 12L, "E", "3", new Date(now.getTime() - 26 * 3600_000L), 81L);
        DynamicObject done = CollaTestData.task(202L, 12L, "C", "3", now, 81L);

        // Clearing the log first means only executions from this run are read below.
        new SWCDataServiceHelper("hrcs_cloudcollalog").deleteByFilter(null);
        HashMap<String, Object> params = new HashMap<>();
        params.put("retryHours", "2");
        standin.Launcher.task(TaskCenterRetryTask.class.getName(), params);

        for (DynamicObject task : new DynamicObject[]{flow1, flow2, other}) {
            // The statuses E, F and B all end as C after the run.
            assertEquals("C", tasks.queryOne(task.getPkValue()).getString("taskexecutestatus"));
        }
        assertEquals("E", tasks.queryOne(old.getPkValue()).getString("taskexecutestatus"));
        // The old task keeps status E and still has no execute date, so the run did not touch it.
        assertNull(tasks.queryOne(old.getPkValue()).getDate("taskexecutedate"));
        // The task already at C gets no execute date either, so finished tasks are not rerun.
        assertNull(tasks.queryOne(done.getPkValue()).getDate("taskexecutedate"));
        // the execution logs show the order: other flow types, then 2, then 1
        List<String> order = new ArrayList<>();
        for (DynamicObject log : new SWCDataServiceHelper("hrcs_cloudcollalog").query("", null, "id asc")) {
            // Logs are read in id order; each params JSON carries the msgnumber of the message
            // that was run.
            order.add(JSON.parseObject(log.getString("params")).getString("msgnumber"));
        }
        // MR202 belongs to task other (fourth argument "3"), MR201 to flow2 ("2") and MR200 to
        // flow1 ("1").
        assertEquals(List.of("MR202", "MR201", "MR200"), order);
    }
}
