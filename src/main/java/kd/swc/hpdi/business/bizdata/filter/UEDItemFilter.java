/*
 * Rejects bill entries whose detail lines use a business item that exists in the database but is
 * missing from the item map returned by BizDataHelper, then passes control to the next filter.
 * Item names come from a single query covering the item ids of every detail line in every entry.
 * Each rejection is put into responses under the entry's bizdatacode, and the entry list itself is
 * left unchanged.
 */
package kd.swc.hpdi.business.bizdata.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.HPDIResMgrBusiness;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;

import org.apache.commons.collections.MapUtils;

public class UEDItemFilter implements IBizDataFilter {

    @Override
    public void doFilter(Map<String, Object> queryMap,
                         List<DynamicObject> bizDataBillEntries,
                         IBizDataFilter filter,
                         Map<String, Map<String, Object>> responses) {
        doFilterCore(queryMap, bizDataBillEntries, responses);
        // Delegation comes after the core check, so downstream filters see its responses.
        filter.doFilter(queryMap, bizDataBillEntries, filter, responses);
    }

    private void doFilterCore(Map<String, Object> queryMap, List<DynamicObject> bizDataBillEntries,
            Map<String, Map<String, Object>> responses) {
        // An empty query map or entry list skips the check entirely.
        if (MapUtils.isEmpty(queryMap) || SWCListUtils.isEmpty(bizDataBillEntries)) {
            return;
        }
        Map<Long, DynamicObject> bizItemObjFromItemGroupMap =
                BizDataHelper.getBizItemFormBizItemGroup(queryMap, bizDataBillEntries);
        // The item query runs before the empty-group check below, so it happens even when nothing
        // can be flagged.
        DynamicObject[] bizItemObjArrayFromDB = getBizItemObj(bizDataBillEntries);
        Map<Long, DynamicObject> bizItemObjMap = convertBizItemsToMap(bizItemObjArrayFromDB);
        // With an empty item map nothing is flagged, not even items that exist.
        if (MapUtils.isEmpty(bizItemObjFromItemGroupMap)) {
            return;
        }
        for (int i = 0; i < bizDataBillEntries.size(); i++) {
            DynamicObject bizDataBillEntry = bizDataBillEntries.get(i);
            String bizDataCode = bizDataBillEntry.getString("bizdatacode");
            DynamicObjectCollection details = bizDataBillEntry.getDynamicObjectCollection("entryentity");
            for (DynamicObject bizItem : details) {
                // Both lookups use the detail line's bizitem.id.
                DynamicObject bizItemObjFromItemGroup = bizItemObjFromItemGroupMap.get(bizItem.getLong("bizitem.id"));
                DynamicObject bizItemObjFromDB = bizItemObjMap.get(bizItem.getLong("bizitem.id"));
                // Item exists but is not part of the item group
                if (bizItemObjFromDB != null && SWCObjectUtils.isEmpty(bizItemObjFromItemGroup)) {
                    Map<String, Object> responseMap = new HashMap<>(3);
                    responseMap.put("key_result_error_msg",
                            HPDIResMgrBusiness.getMsgOfItemNotExist(bizItemObjFromDB.getString("name")));
                    responses.put(bizDataCode, responseMap);
                }
            }
        }
    }

    private DynamicObject[] getBizItemObj(List<DynamicObject> bizDataBillEntries) {
        // Collects ids from every detail line of every entry, duplicates included; the entry count
        // is only the starting capacity.
        List<Long> bizItemIds = new ArrayList<>(bizDataBillEntries.size());
        bizDataBillEntries.forEach(data -> {
            DynamicObjectCollection bizDataEntries = data.getDynamicObjectCollection("entryentity");
            for (DynamicObject bizDataEntry : bizDataEntries) {
                bizItemIds.add(bizDataEntry.getLong("bizitem.id"));
            }
        });
        return HPDIDataServiceHelper.HSBS_BIZITEM_HELPER.query("id,name", new QFilter[] {new QFilter("id", "in", bizItemIds)});
    }

    private static Map<Long, DynamicObject> convertBizItemsToMap(DynamicObject[] bizItems) {
        return Arrays.asList(bizItems).stream()
                .collect(Collectors.toMap(item -> item.getLong("id"), item -> item, (k1, k2) -> k1));
    }
}
