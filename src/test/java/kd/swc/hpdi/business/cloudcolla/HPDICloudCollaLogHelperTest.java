/*
 * Checks how HPDICloudCollaLogHelper writes collaboration log rows to hrcs_cloudcollalog, reading
 * each row's params column back as JSON. The first test builds a task-center object and expects
 * the helper to follow its message receive record to the action type number. It also expects the
 * helper to reach the publisher number through the subscriber. The second test logs one parameter
 * map plainly, then with its execution result, then a null map, and expects only two rows.
 */
package kd.swc.hpdi.business.cloudcolla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;
import standin.Fresh;
import standin.Launcher;

class HPDICloudCollaLogHelperTest {
    /**
     * Reads back the log rows that the helper under test writes.
     */
    private final SWCDataServiceHelper logs = new SWCDataServiceHelper("hrcs_cloudcollalog");

    @BeforeEach
    void setUp() throws Exception {
        Fresh.db();
    }

    @Test
    void taskCenterLogLooksUpActionTypeAndPublisher() throws Exception {
        // This is the chain the helper must walk. Receive record 90 points to action 70, whose
        // type 7 is AT_HIRE, and its subscriber number SUB01 leads to subscriber 80, whose
        // publisher 81 is PUB01.
        Launcher.sql("INSERT INTO t_hbss_actiontype (fid, fnumber) VALUES (7, 'AT_HIRE');\n"
                + "INSERT INTO t_hbss_action (fid, factiontypeid) VALUES (70, 7);\n"
                + "INSERT INTO t_hrcs_msgsubscriber (fid, fnumber, fmsgpublisherid) VALUES (80, 'SUB01', 81);\n"
                + "INSERT INTO t_hrcs_msgpublisher (fid, fnumber) VALUES (81, 'PUB01');\n"
                + "INSERT INTO t_hpdi_msgreceive (fid, fnumber, fmsgsubno, fmsgactionid) VALUES (90, 'MR01', 'SUB01', 70);\n");
        // The task object is created from the entity named by the current collaboration task
        // number, so the fields set below belong to that entity.
        DynamicObject task = new SWCDataServiceHelper(HPDICloudCollaHelper.getInstance().getCurrentCollaTaskNumber())
                .generateEmptyDynamicObject();
        task.set("person", 1L);
        task.set("employee", 2L);
        task.set("depemp", 3L);
        task.set("orgmsgrecvcenter", 90L);

        HPDICloudCollaLogHelper.logCollaMsgForTaskCenter(task, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);

        // The single row's params JSON holds values as strings, so person id 1L reads back as "1".
        Map<String, Object> params = JSON.parseObject(logs.query("", null)[0].getString("params"));
        assertEquals("1", params.get("personid"));
        assertEquals("MR01", params.get("msgnumber"));
        assertEquals("AT_HIRE", params.get("hbss_actiontype"));
        assertEquals("PUB01", params.get("msgpubno"));
        assertEquals("SUB01", params.get("msgsubno"));
    }

    @Test
    void paramMapLogsCarryTheResultOnlyWhenAsked() {
        Map<String, Object> param = new HashMap<>();
        param.put("person", 1L);
        param.put("taskCenterId", 5L);
        param.put("actiontype", "AT_HIRE");
        param.put("collaexecuteresult", "success");

        HPDICloudCollaLogHelper.logCollaMsgForParamMap(param, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);
        HPDICloudCollaLogHelper.logCollaMsgForParamMapResult(param, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);
        // A null parameter map writes no row, as the count of two below confirms.
        HPDICloudCollaLogHelper.logCollaMsgForParamMap(null, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);

        // Rows are ordered by createtime, so rows[0] is the plain call and rows[1] the call with
        // the result.
        DynamicObject[] rows = logs.query("", null, "createtime asc");
        assertEquals(2, rows.length);
        Map<String, Object> plain = JSON.parseObject(rows[0].getString("params"));
        Map<String, Object> withResult = JSON.parseObject(rows[1].getString("params"));
        assertEquals("5", plain.get("taskcenterid"));
        // The plain variant leaves out the cloudcolla key even though the map held
        // collaexecuteresult.
        assertEquals(null, plain.get("cloudcolla"));
        assertEquals("success", withResult.get("cloudcolla"));
    }
}
