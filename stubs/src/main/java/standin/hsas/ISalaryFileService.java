// Stand-in for the payroll accounting app's salary file service: per request, the salary file versions (hsas_salaryfile)
// of that employee and depemp that started by the request's end date, latest first.
package standin.hsas;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ISalaryFileService {
    /** each request {employeeId, depEmpId, endDate} answered with the same ids and its matchSalaryFileVers */
    public List<Map<String, Object>> matchSalaryFile(List<Map<String, Object>> params) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> param : params) {
            Date endDate = (Date) param.get("endDate");
            List<DynamicObject> versions = new ArrayList<>();
            for (DynamicObject file : new SWCDataServiceHelper("hsas_salaryfile").query("", new QFilter[]{
                new QFilter("employee", "=", param.get("employeeId")), new QFilter("depemp", "=", param.get("depEmpId"))})) {
                Date start = file.getDate("startdate");
                if (endDate == null || start == null || !start.after(endDate)) {
                    versions.add(file);
                }
            }
            versions.sort(Comparator.comparing((DynamicObject file) -> file.getDate("startdate"),
                Comparator.nullsLast(Comparator.reverseOrder())));
            Map<String, Object> answer = new HashMap<>(4);
            answer.put("employeeId", param.get("employeeId"));
            answer.put("depEmpId", param.get("depEmpId"));
            answer.put("matchSalaryFileVers", versions);
            result.add(answer);
        }
        return result;
    }

    /** each context {personId, date} answered as a copy with salaryFileIds: the person's files valid on that date (any date when none) */
    public List<Map<String, Object>> matchSalaryFileByPerson(List<Map<String, Object>> contextBasicInfos) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> context : contextBasicInfos) {
            Date date = (Date) context.get("date");
            List<Long> fileIds = new ArrayList<>();
            for (DynamicObject file : new SWCDataServiceHelper("hsas_salaryfile").query("", new QFilter[]{
                new QFilter("person", "=", context.get("personId"))})) {
                Date start = file.getDate("startdate");
                Date end = file.getDate("enddate");
                if (date == null || (start == null || !start.after(date)) && (end == null || !end.before(date))) {
                    fileIds.add((Long) file.getPkValue());
                }
            }
            Map<String, Object> answer = new HashMap<>(context);
            answer.put("salaryFileIds", fileIds);
            result.add(answer);
        }
        return result;
    }
}
