// Stand-in for the HR master data app's query services that collaboration API deployments name: rows of the HR entity
// an API reads whose fields equal the input values (a list matches any of its values), as maps with boid.
package standin.hrpi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Rows;

public class IHRPICollaApiService {
    public List<Map<String, Object>> queryPerson(Map<String, Object> input) {
        return rows("hrpi_person", input);
    }

    public List<Map<String, Object>> queryEmployee(Map<String, Object> input) {
        return rows("hrpi_employee", input);
    }

    public List<Map<String, Object>> queryDepemp(Map<String, Object> input) {
        return rows("hrpi_depemp", input);
    }

    public List<Map<String, Object>> queryEmpPosOrgRel(Map<String, Object> input) {
        return rows("hrpi_empposorgrel", input);
    }

    private static List<Map<String, Object>> rows(String entity, Map<String, Object> input) {
        List<QFilter> filters = new ArrayList<>();
        input.forEach((key, value) -> filters.add(new QFilter(key, value instanceof Collection ? "in" : "=", value)));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : new SWCDataServiceHelper(entity).query("", filters.toArray(new QFilter[0]))) {
            Map<String, Object> map = Rows.toMap(row);
            map.putIfAbsent("boid", row.getPkValue());
            result.add(map);
        }
        return result;
    }
}
