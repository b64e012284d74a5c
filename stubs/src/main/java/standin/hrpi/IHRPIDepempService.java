// Stand-in for the HR master data app's employment service: people's org relation records (hrpi_empposorgrel) as maps.
package standin.hrpi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Rows;

public class IHRPIDepempService {
    /** the current versions of the people's org relation records */
    public List<Map<String, Object>> listEmpOrgrels(List<Long> personIds) {
        return list(new QFilter("person", "in", personIds).and("iscurrentversion", "=", true));
    }

    /** every stored version of the people's org relation records */
    public List<Map<String, Object>> listDataEmpOrgrels(List<Long> personIds) {
        return list(new QFilter("person", "in", personIds));
    }

    private static List<Map<String, Object>> list(QFilter filter) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject rel : new SWCDataServiceHelper("hrpi_empposorgrel").query("", new QFilter[]{filter})) {
            result.add(Rows.toMap(rel));
        }
        return result;
    }
}
