// Stand-in for the tax app's data sync service: refreshes tax files by employee number; code 200 when every number
// has an HR employee (hrpi_employee), else 500 with errorMsg naming the others.
package standin.itc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class IDataSynService {
    public Map<String, Object> taxFileDataUpdate(Map<String, Object> param) {
        List<String> unknown = new ArrayList<>();
        SWCDataServiceHelper employees = new SWCDataServiceHelper("hrpi_employee");
        for (Object number : (List<?>) param.get("empnumbers")) {
            if (employees.queryOne("id", new QFilter[]{new QFilter("number", "=", number)}) == null) {
                unknown.add(String.valueOf(number));
            }
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("code", unknown.isEmpty() ? 200 : 500);
        if (!unknown.isEmpty()) {
            result.put("errorMsg", "工号" + String.join(",", unknown) + "没有对应的员工，无法更新个税档案");
        }
        return result;
    }
}
