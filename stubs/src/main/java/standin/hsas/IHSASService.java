// Stand-in for the payroll accounting app's service: a period's payroll node time is its cut-off date (hsbs_calperiod.cutoffdate); a collaboration task's entries run against their enabled rules.
package standin.hsas;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class IHSASService {
    /** {"calperiodid": id, "paynodetime": the period's cut-off date, null when unknown} */
    public Map<String, Object> queryPayNodeTime(Map<String, Object> paramMap) {
        Object periodId = paramMap.get("calperiodid");
        DynamicObject period = periodId == null ? null : new SWCDataServiceHelper("hsbs_calperiod").queryOne(periodId);
        Map<String, Object> result = new HashMap<>(4);
        result.put("calperiodid", periodId);
        result.put("paynodetime", period == null ? null : period.getDate("cutoffdate"));
        return result;
    }

    /** task entry id (centerEntId) -> {success, msg}: success where the entry's rule exists and is enabled (enable "1") */
    @SuppressWarnings("unchecked")
    public Map<Long, Map<String, Object>> executeCloudCollaTask(Map<String, Object> param) {
        Map<Long, Map<String, Object>> result = new HashMap<>();
        for (Map<String, Object> entry : (List<Map<String, Object>>) param.get("taskCenterEntryData")) {
            String ruleClass = (String) entry.get("payRollActGrpClass");
            Object ruleId = entry.get("payRollActGrpId");
            DynamicObject rule = ruleClass == null || ruleClass.isEmpty() ? null : new SWCDataServiceHelper(ruleClass).queryOne(ruleId);
            boolean enabled = rule != null && "1".equals(rule.getString("enable"));
            Map<String, Object> answer = new HashMap<>(4);
            answer.put("success", enabled);
            if (!enabled) {
                answer.put("msg", rule == null ? "协作规则" + ruleId + "不存在。" : "协作规则“" + rule.getString("number") + "”未启用。");
            }
            result.put((Long) entry.get("centerEntId"), answer);
        }
        return result;
    }

    /** period id (text) -> its payroll node time, for each request */
    public Map<String, Object> queryPayNodeTimes(List<Map<String, Object>> paramMaps) {
        Map<String, Object> result = new HashMap<>();
        for (Map<String, Object> paramMap : paramMaps) {
            result.put(String.valueOf(paramMap.get("calperiodid")), queryPayNodeTime(paramMap).get("paynodetime"));
        }
        return result;
    }
}
