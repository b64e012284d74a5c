/*
 * Reads revision details of personnel information and turns them into per-object summaries and
 * display values. Both detail lookups share one field list ordered by ID. toReviseFieldDetailMap
 * folds the detail rows for each boid into a map of revised fields, de-duplicated reasons and
 * descriptions, plus the first row's revise type and before and after IDs; getAllReviseFields
 * takes the union of the fields across such summaries. getObjectValue and getDisplayValueByProp
 * convert a field into a stored value or display text by property kind, and the singleton holds
 * one data helper for the revision detail entity.
 */
package kd.swc.hpdi.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 人员信息修订记录业务处理类
 */
public class EmpInfoReviseHelper {

    /**
     * 修订记录详情（人员信息应用）
     */
    private final SWCDataServiceHelper reviseDetailHelper = new SWCDataServiceHelper("hrpi_revisedetail");

    private EmpInfoReviseHelper() {
    }

    /**
     * Lazily created singleton holder; the data helper field is built together with the instance.
     */
    private static class Load {
        private static final EmpInfoReviseHelper INSTANCE = new EmpInfoReviseHelper();
    }

    public static EmpInfoReviseHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 按修订详情ID查询修订字段详情
     *
     * @param detId 修订详情ID
     * @return 修订实体BOID -> 修订详情
     */
    public Map<Long, Map<String, Object>> queryReviseFieldDetailMapByDetId(Long detId) {
        // A detail ID matches a single row, so the result has at most one entry.
        return toReviseFieldDetailMap(queryReviseDetails(new QFilter("id", "=", detId)));
    }

    /**
     * 按修订记录ID查询修订字段详情
     *
     * @param logId 修订记录ID
     * @return 修订实体BOID -> 修订详情
     */
    public Map<Long, Map<String, Object>> queryReviseFieldDetailMapByLogId(Long logId) {
        // All details of a revision log are grouped per boid, and groups follow detail ID order
        // because the query sorts by id and the map keeps insertion order.
        return toReviseFieldDetailMap(queryReviseDetails(new QFilter("reviselog", "=", logId)));
    }

    /**
     * 全部修订字段
     *
     * @param reviseDetailMap 修订详情
     * @return 修订字段
     */
    public Set<String> getAllReviseFields(Map<Long, Map<String, Object>> reviseDetailMap) {
        Set<String> result = new LinkedHashSet<>(16);
        if (CollectionUtils.isEmpty(reviseDetailMap)) {
            return result;
        }
        // Summaries without reviseFields add nothing, and the result keeps first-seen field order
        // across summaries.
        reviseDetailMap.values().forEach(detail ->
                result.addAll((Set<String>) detail.getOrDefault("reviseFields", Collections.emptySet())));
        return result;
    }

    /**
     * 按修订记录ID查询修订详情ID
     *
     * @param logId 修订记录ID
     * @return 修订实体BOID -> 修订详情ID
     */
    public Map<Long, Long> queryReviseDetMap(Long logId) {
        Map<Long, Long> result = new HashMap<>(16);
        for (DynamicObject detail : queryReviseDetails(new QFilter("reviselog", "=", logId))) {
            // With rows sorted by id, putIfAbsent keeps the first detail ID per boid; for example,
            // details 11 and 14 for boid 3 give {3=11}.
            result.putIfAbsent(detail.getLong("boid"), detail.getLong("id"));
        }
        return result;
    }

    /**
     * 字段在表格中的值：基础资料取ID，下拉取值，布尔取true/false，日期取格式化文本
     *
     * @param object   数据
     * @param property 字段
     * @return 值
     */
    public Object getObjectValue(DynamicObject object, IDataEntityProperty property) {
        String name = property.getName();
        // Booleans are handled before the null check and come back as their value in text form.
        if (property instanceof BooleanProp) {
            return String.valueOf(object.getBoolean(name));
        }
        Object value = object.get(name);
        if (value == null) {
            return null;
        }
        if (property instanceof BasedataProp) {
            // Basedata values are returned as their primary key rather than the object.
            return ((DynamicObject) value).getPkValue();
        } else if (property instanceof DateProp) {
            // Dates are formatted by SWCDateTimeUtils.format; other kinds, combo values included,
            // are returned as stored.
            return SWCDateTimeUtils.format((Date) value);
        }
        return value;
    }

    /**
     * 字段的显示文本：基础资料取名称，下拉取选项名称，布尔取是/否，日期取格式化文本
     *
     * @param object   数据
     * @param property 字段
     * @return 显示文本
     */
    public Object getDisplayValueByProp(DynamicObject object, IDataEntityProperty property) {
        String name = property.getName();
        if (property instanceof BooleanProp) {
            // Booleans map to localized yes or no text before the null check.
            return object.getBoolean(name) ? ResManager.loadKDString("是", "EmpInfoReviseHelper_0", "swc-hpdi-business")
                    : ResManager.loadKDString("否", "EmpInfoReviseHelper_1", "swc-hpdi-business");
        }
        Object value = object.get(name);
        if (value == null) {
            return null;
        }
        if (property instanceof BasedataProp) {
            // Basedata is shown by its name field.
            return ((DynamicObject) value).getString("name");
        } else if (property instanceof ComboProp) {
            for (ValueMapItem comboItem : ((ComboProp) property).getComboItems()) {
                // The stored value is compared as text with each combo item's value; when no item
                // matches, the loop falls through and the raw value is returned.
                if (comboItem.getValue().equals(String.valueOf(value))) {
                    return comboItem.getName().getLocaleValue();
                }
            }
        } else if (property instanceof DateProp) {
            return SWCDateTimeUtils.format((Date) value);
        }
        return value;
    }

    private DynamicObject[] queryReviseDetails(QFilter filter) {
        // Both lookups share this field list, which includes the detail entry fields, and sort by
        // id.
        return reviseDetailHelper.query("id,reviselog,boid,revisetype,revisebeforeid,reviseafterid,"
                + "entryentity.field,entryentity.revisereason,entryentity.revisedesc", new QFilter[]{filter}, "id");
    }

    /**
     * 修订详情按修订实体BOID汇总：修订字段、修订原因、修订描述取自详情分录
     */
    private Map<Long, Map<String, Object>> toReviseFieldDetailMap(DynamicObject[] details) {
        Map<Long, Map<String, Object>> result = new LinkedHashMap<>(16);
        for (DynamicObject detail : details) {
            long boId = detail.getLong("boid");
            // The first detail for a boid sets the revise type and the before and after IDs; later
            // details for the same boid only add fields, reasons and descriptions.
            Map<String, Object> detailMap = result.computeIfAbsent(boId, key -> {
                Map<String, Object> map = new HashMap<>(16);
                map.put("reviseFields", new LinkedHashSet<String>(16));
                map.put("reviseReason", new ArrayList<String>(10));
                map.put("reviseDesc", new ArrayList<String>(10));
                map.put("_$revisetype", detail.getString("revisetype"));
                map.put("_$revisebeforeid", detail.getLong("revisebeforeid"));
                map.put("_$reviseafterid", detail.getLong("reviseafterid"));
                map.put("_$reviseboid", boId);
                return map;
            });
            Set<String> reviseFields = (Set<String>) detailMap.get("reviseFields");
            List<String> reviseReason = (List<String>) detailMap.get("reviseReason");
            List<String> reviseDesc = (List<String>) detailMap.get("reviseDesc");
            // For example, two details for boid 5 whose entries both hold (name, reason R) give
            // reviseFields {name} and reviseReason [R].
            for (DynamicObject entry : detail.getDynamicObjectCollection("entryentity")) {
                reviseFields.add(entry.getString("field"));
                addText(reviseReason, entry.getString("revisereason"));
                addText(reviseDesc, entry.getString("revisedesc"));
            }
        }
        return result;
    }

    private static void addText(List<String> list, String text) {
        // Null, blank and repeated texts are skipped, so each reason or description appears once,
        // in first-seen order.
        if (text != null && !text.trim().isEmpty() && !list.contains(text)) {
            list.add(text);
        }
    }
}
