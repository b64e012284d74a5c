// Stand-in for the HR master data app's person sync service: records of an HR entity for a person, employee or depemp, as maps.
package standin.hrpi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Rows;

public class IHRPIPersonSyncService {
    /** rows of the entity matching each nonzero id (person, employee, depemp) */
    public List<Map<String, Object>> listInfo(String entityName, Long personId, Long employeeId, Long depempId) {
        List<QFilter> filters = new ArrayList<>();
        String[] keys = {"person", "employee", "depemp"};
        Long[] ids = {personId, employeeId, depempId};
        for (int i = 0; i < keys.length; i++) {
            if (ids[i] != null && ids[i] != 0L) {
                filters.add(new QFilter(keys[i], "=", ids[i]));
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject row : new SWCDataServiceHelper(entityName).query("", filters.toArray(new QFilter[0]))) {
            result.add(Rows.toMap(row));
        }
        return result;
    }

    /** records of any HR entity matching the filter */
    public DynamicObject[] listFieldsFilterInfo(String selectFields, QFilter qFilter, String entityName) {
        return new SWCDataServiceHelper(entityName).query(selectFields, new QFilter[]{qFilter});
    }
}
