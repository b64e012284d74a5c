// Stand-in for the payroll accounting app's person service: syncs people by employee number from the HR employees
// (hrpi_employee), writing one hsas_syncpersonhrlog row each; numbers with no employee fail with a reason.
package standin.hsas;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class IPersonService {
    private static final AtomicLong BATCH = new AtomicLong();

    /** {"empnumbers": [...]} answered with success (no number failed) and the batch's monitorNumber */
    public Map<String, Object> syncData(Map<String, Object> param) {
        String monitorNumber = "SYNC-" + System.currentTimeMillis() + "-" + BATCH.incrementAndGet();
        SWCDataServiceHelper employees = new SWCDataServiceHelper("hrpi_employee");
        SWCDataServiceHelper logs = new SWCDataServiceHelper("hsas_syncpersonhrlog");
        boolean success = true;
        for (Object number : (List<?>) param.get("empnumbers")) {
            boolean known = employees.queryOne("id", new QFilter[]{new QFilter("number", "=", number)}) != null;
            DynamicObject log = logs.generateEmptyDynamicObject();
            log.set("batchnumber", monitorNumber);
            log.set("empnumber", number);
            log.set("syncstatus", known ? "S" : "F");
            log.set("syncfailurereason", known ? null : "工号" + number + "在人力资源系统中不存在员工");
            log.set("createtime", new Date());
            logs.saveOne(log);
            success &= known;
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("success", success);
        result.put("monitorNumber", monitorNumber);
        return result;
    }
}
