// Stand-in for the HR common services app's strategy service: the business unit an org's strategy row
// (hrcs_manageempstrategy) names for a business field.
package standin.hrcs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class IHRCSStrategyService {
    /** {"hrbu": the business unit}; empty when the org has no strategy for the field */
    public Map<String, Object> getHRBUFromManageEmpStrategyForExt(Long orgId, Long businessField, Map<String, Object> extParams) {
        Map<String, Object> result = new HashMap<>(2);
        if (orgId == null || businessField == null) {
            return result;
        }
        DynamicObject strategy = new SWCDataServiceHelper("hrcs_manageempstrategy").queryOne("",
            new QFilter[]{new QFilter("org", "=", orgId), new QFilter("businessfield", "=", businessField)});
        if (strategy != null && strategy.getDynamicObject("hrbu") != null) {
            result.put("hrbu", strategy.getDynamicObject("hrbu"));
        }
        return result;
    }

    /** for each org with a strategy row for the business field, each of its ids as {id, org, hrbu}; orgs without one are left out */
    public List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> param, Long businessField) {
        List<Map<String, Long>> result = new ArrayList<>();
        param.forEach((orgId, ids) -> {
            Object hrbu = getHRBUFromManageEmpStrategyForExt(orgId, businessField, null).get("hrbu");
            for (Long id : hrbu == null ? new ArrayList<Long>() : ids) {
                Map<String, Long> row = new HashMap<>(4);
                row.put("id", id);
                row.put("org", orgId);
                row.put("hrbu", (Long) ((DynamicObject) hrbu).getPkValue());
                result.add(row);
            }
        });
        return result;
    }
}
