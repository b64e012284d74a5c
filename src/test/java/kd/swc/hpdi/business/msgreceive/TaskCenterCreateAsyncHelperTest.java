/*
 * Runs TaskCenterCreateAsyncHelper.createTaskByMsg on a saved receive record of CollaTestData.MSG
 * and waits on its future. On success the record moves to B, and each person gets one task for the
 * app without manual verification plus one verification bill naming the app that needs it. Two
 * failures set the record to C with an error text and create no tasks. One is when no arrangement
 * has the record's unit as create org. The other is when the arrangement references a disabled
 * rule.
 */
package kd.swc.hpdi.business.msgreceive;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Fresh;
import standin.Launcher;

class TaskCenterCreateAsyncHelperTest {
    private final SWCDataServiceHelper tasks = new SWCDataServiceHelper("hpdi_taskcenter");
    private final SWCDataServiceHelper records = new SWCDataServiceHelper("hpdi_msgreceive");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
        CollaTestData.seed();
    }

    private CollaResultEntity<String> create(long id) throws Exception {
        // get() blocks on the returned future so the assertions see the finished result.
        return TaskCenterCreateAsyncHelper.getInstance().createTaskByMsg(CollaTestData.msgReceive(id, CollaTestData.MSG)).get();
    }

    @Test
    void messageForTwoPeopleGivesTheirTasksAndVerificationBills() throws Exception {
        assertTrue(create(200L).isSuccess());

        assertEquals("B", records.queryOne(200L).getString("taskcreatestatus"));
        // app hsbs needs manual verification: a bill per person names it, and only hsas gets tasks
        DynamicObject[] saved = tasks.query("", null, "executeseq asc");
        assertEquals(2, saved.length);
        assertEquals(11L, saved[0].getLong("person.id"));
        assertEquals(12L, saved[1].getLong("person.id"));
        // The duty work role and orgteam come from department assignment 31, which points at role
        // 501 and org 101.
        assertEquals(501L, saved[0].getLong("dutyworkrole.id"));
        for (DynamicObject task : saved) {
            assertEquals("hsas", task.getString("app.number"));
            assertEquals("B", task.getString("taskexecutestatus"));
            assertEquals(101L, task.getLong("orgteam.id"));
            assertEquals(1, task.getDynamicObjectCollection("entryentity").size());
            // Only rule 81 from entry 901 of app hsas is kept. Rule 82 belongs to hsbs, which
            // needs manual verification.
            assertEquals(81L, task.getDynamicObjectCollection("entryentity").get(0).getLong("collarule.id"));
        }
        DynamicObject[] bills = new SWCDataServiceHelper("hpdi_verifybill").query("", null, "seq asc");
        assertEquals(2, bills.length);
        // Bill numbers are the record number MR200 followed by a sequence suffix.
        assertEquals("MR200-1", bills[0].getString("number"));
        assertEquals("hsbs", bills[1].getDynamicObjectCollection("verifyapp").get(0).getString("fbasedataid.number"));
    }

    @Test
    void noArrangementForTheUnitFailsTheRecord() throws Exception {
        // Moving the arrangement's create org to 101 leaves unit 100, where the salary files sit,
        // without a match.
        Launcher.sql("UPDATE t_hpdi_taskarrange SET fcreateorgid = 101;\n");

        CollaResultEntity<String> result = create(201L);

        assertFalse(result.isSuccess());
        DynamicObject record = records.queryOne(201L);
        assertEquals("C", record.getString("taskcreatestatus"));
        assertTrue(record.getString("errormsg").contains("没有匹配到创建组织为“薪酬中心”的协作任务编排"), record.getString("errormsg"));
        assertEquals(0, tasks.query("", null).length);
    }

    @Test
    void disabledRuleFailsTheRecordNamingTheRule() throws Exception {
        // Disabling rule 81 means arrangement TA01 references a rule that is no longer both status
        // C and enabled.
        Launcher.sql("UPDATE t_hsas_payrollactg SET fenable = '0' WHERE fid = 81;\n");

        create(202L);

        String errormsg = records.queryOne(202L).getString("errormsg");
        assertEquals("C", records.queryOne(202L).getString("taskcreatestatus"));
        assertTrue(errormsg.contains("协作任务编排“TA01”所引用的协作规则“R1”不是已审核且可用状态"), errormsg);
        assertEquals(0, tasks.query("", null).length);
    }
}
