// Stand-in for the payroll basics app's service: business data rules, item groups and periods, read from the store.
package standin.hsbs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import standin.Rows;

public class IHSBSService {
    /** the first business data rule matching the filter, as a map; empty when none */
    public Map<String, Object> getBizDataRuleObj(QFilter filter) {
        DynamicObject rule = new SWCDataServiceHelper("hsbs_bizdataobjrule").queryOne("", new QFilter[]{filter});
        return rule == null ? new HashMap<>() : Rows.toMap(rule);
    }

    /** item group id (text) -> ids of the business items in its entries */
    public Map<String, Object> getBizItemGroupData(List<Long> bizItemGroupIds) {
        Map<String, Object> result = new HashMap<>();
        for (DynamicObject group : getBizItemGroupById(bizItemGroupIds)) {
            List<Long> items = new ArrayList<>();
            for (DynamicObject entry : group.getDynamicObjectCollection("entryentity")) {
                items.add(entry.getLong("bizitem.id"));
            }
            result.put(String.valueOf(group.getPkValue()), items);
        }
        return result;
    }

    public DynamicObject[] getBizItemGroupById(List<Long> bizItemGroupIds) {
        return new SWCDataServiceHelper("hsbs_bizitemgroup").query("", new QFilter[]{new QFilter("id", "in", bizItemGroupIds)});
    }

    public DynamicObject[] queryPeriodData(List<Long> usagePeriodIds) {
        return new SWCDataServiceHelper("hsbs_calperiod").query("", new QFilter[]{new QFilter("id", "in", usagePeriodIds)});
    }
}
