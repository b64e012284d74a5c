/*
 * Runs TaskCenterExecuteAsyncHelper.executeTask on tasks built by CollaTestData and checks the
 * saved task status. setUp splits the receive record's message into per-person entities and keeps
 * the first, for person 11, as the message for every execution. A task whose rules run ends in C,
 * with its execution date and each entry's rule version. A task whose entries are all skipped ends
 * in D and logs D. A task without an arrangement ends in E with the failure text saved.
 */
package kd.swc.hpdi.business.msgreceive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class TaskCenterExecuteAsyncHelperTest {
    private final SWCDataServiceHelper tasks = new SWCDataServiceHelper("hpdi_taskcenter");
    private CoreHRMessageContentEntity msgEntity;

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        CollaTestData.seed();
        // splitMsgReceiveLog gives one entity per element of MSG. Index 0 is person 11, matching
        // the tasks built for person 11.
        msgEntity = HPDICollaMsgServiceHelper.getInstance().splitMsgReceiveLog(CollaTestData.msgReceive(200L, CollaTestData.MSG)).get(0);
    }

    private CollaResultEntity<String> execute(DynamicObject task) throws Exception {
        // get() waits for the asynchronous result before any assertion runs.
        return TaskCenterExecuteAsyncHelper.getInstance().executeTask(task, msgEntity, "auto").get();
    }

    @Test
    void taskRunsToCWithThePayrollAnswer() throws Exception {
        DynamicObject task = CollaTestData.task(200L, 11L, "B", "1", new Date(), 81L);
        assertTrue(execute(task).isSuccess());

        DynamicObject saved = tasks.queryOne(task.getPkValue());
        assertEquals("C", saved.getString("taskexecutestatus"));
        assertNotNull(saved.getDate("taskexecutedate"));
        // The entry records version 181, which is the fsourcevid seeded for rule 81.
        assertEquals(181L, saved.getDynamicObjectCollection("entryentity").get(0).getLong("collarulev.id"));

        // payroll answers failure for a disabled rule; the task stays C
        Launcher.sql("UPDATE t_hsas_payrollactg SET fenable = '0' WHERE fid = 82;\n");
        DynamicObject second = CollaTestData.task(200L, 11L, "B", "1", new Date(), 81L, 82L);
        assertFalse(execute(second).isSuccess());
        assertEquals("C", tasks.queryOne(second.getPkValue()).getString("taskexecutestatus"));
    }

    @Test
    void allEntriesSkippedEndsDAndLogsTheResult() throws Exception {
        DynamicObject task = CollaTestData.task(200L, 11L, "B", "1", new Date(), 81L);
        // Marking the only entry D before execution leaves nothing to run.
        task.getDynamicObjectCollection("entryentity").get(0).set("taskexecutestatusent", "D");

        assertTrue(execute(task).isSuccess());

        assertEquals("D", tasks.queryOne(task.getPkValue()).getString("taskexecutestatus"));
        DynamicObject[] logs = new SWCDataServiceHelper("hrcs_cloudcollalog").query("", null, "id asc");
        // The newest log row's params carry the task result D under cloudcolla.
        assertEquals("D", JSON.parseObject(logs[logs.length - 1].getString("params")).get("cloudcolla"));
    }

    @Test
    void taskWithoutArrangementEndsE() throws Exception {
        DynamicObject task = CollaTestData.task(200L, 11L, "B", "1", new Date(), 81L);
        // Clearing taskrule on the in-memory object, without saving it, is enough for the helper
        // to fail the task.
        task.set("taskrule", null);

        CollaResultEntity<String> result = execute(task);

        assertFalse(result.isSuccess());
        DynamicObject saved = tasks.queryOne(task.getPkValue());
        assertEquals("E", saved.getString("taskexecutestatus"));
        assertEquals("协作任务编排已删除。", saved.getString("executefailmsg"));
        // The message in the returned result is the same text saved on the task.
        assertEquals(result.getMsg(), saved.getString("executefailmsg"));
    }
}
