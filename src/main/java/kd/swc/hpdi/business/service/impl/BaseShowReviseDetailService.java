/*
 * Builds the parameters for modal, view-only forms that show how records of a subclass-chosen
 * entity were revised. showSingle compares one record's before and after versions field by field.
 * showMulti lists every record touched by one revision log, with its revision type, reason and
 * description. Both paths load revision details through EmpInfoReviseHelper and build entry rows
 * and column titles as lists of maps. A subclass hook may adjust them, and they then go to the
 * form as JSON custom parameters. Subclasses supply the entity number, its display name and its
 * always-shown fields, and compareMultiData may refine row order within one revision type.
 */
package kd.swc.hpdi.business.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.helper.EmpInfoReviseHelper;
import kd.swc.hpdi.business.service.IShowReviseDetailService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 查看修订信息基础类
 */
public abstract class BaseShowReviseDetailService implements IShowReviseDetailService {

    /**
     * Resource project name passed to every ResManager.loadKDString call here, so captions and
     * column names resolve from the same bundle.
     */
    public static final String SWC_HPDI_BUSINESS = "swc-hpdi-business";

    /**
     * 实体编码
     *
     * @return 实体编码
     */
    abstract String entityNumber();

    /**
     * 实体名称
     *
     * @return 实体名称
     */
    abstract String entityName();

    /**
     * 实体展示字段
     *
     * @return 实体展示字段
     */
    abstract List<String> entityShowField();

    /**
     * 单变更单页面显示之前，对数据进行处理
     *
     * @param entryData       子体数据
     * @param entryTitle      子体标题
     * @param reviseDetailMap 其他参数
     */
    protected void beforeShowSingleDetailPage(List<Map<String, Object>> entryData, List<Map<String, Object>> entryTitle, Map<Long, Map<String, Object>> reviseDetailMap) {
    }

    /**
     * 多变更单页面显示之前，对数据和字段标题进行处理
     *
     * @param entryData  子体数据
     * @param entryTitle 子体标题
     */
    protected void beforeShowMultiDetailPage(List<Map<String, Object>> entryData, List<Map<String, Object>> entryTitle) {
    }

    /**
     * 多变更单数据比较
     *
     * @param itemA 元素A
     * @param itemB 元素B
     * @return 比较结果
     */
    protected int compareMultiData(Map<String, Object> itemA, Map<String, Object> itemB) {
        // The default treats rows of the same revision type as equal. Sorting a list stream is
        // stable, so such rows keep the order in which the query returned them.
        return 0;
    }

    /**
     * Reads reviseDetId and reviseBoId from the caller's map and loads the revision details, keyed
     * by BOID, for that detail. It then builds the before/after rows through getSingleDataEntry.
     * The hook runs after rows and titles are built but before they are serialised, so any change
     * it makes reaches the form.
     */
    @Override
    public Optional<FormShowParameter> showSingle(Map<String, Object> reviseMap) {
        Long reviseDetId = MapUtils.getLong(reviseMap, "reviseDetId");
        Long reviseBoId = MapUtils.getLong(reviseMap, "reviseBoId");
        Map<Long, Map<String, Object>> reviseDetailMap = EmpInfoReviseHelper.getInstance().queryReviseFieldDetailMapByDetId(reviseDetId);

        // 修订旧数据和新数据
        List<Map<String, Object>> entryDataList = getSingleDataEntry(reviseMap, reviseDetailMap);
        // The detail map is keyed by BOID. A BOID with no entry falls back to an empty map, which
        // getReviseDescData turns into an empty result.
        Map<String, Object> billData = getReviseDescData(MapUtils.getObject(reviseDetailMap, reviseBoId, Collections.emptyMap()));
        List<Map<String, Object>> showSinglePageTitle = getShowSinglePageTitle();
        beforeShowSingleDetailPage(entryDataList, showSinglePageTitle, reviseDetailMap);
        FormShowParameter formShowParameter = new FormShowParameter();
        // 显示标题
        formShowParameter.setCaption(ResManager.loadKDString("{0}修订详情", "BaseShowReviseDetailService_0", SWC_HPDI_BUSINESS, entityName()));
        formShowParameter.setStatus(OperationStatus.VIEW);
        // 自定义参数
        formShowParameter.setCustomParam("billData", JSON.toJSONString(billData));
        formShowParameter.setCustomParam("entryData", JSON.toJSONString(entryDataList));
        formShowParameter.setCustomParam("fieldParamMaps", JSON.toJSONString(showSinglePageTitle));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hpdi_empsigledetail");
        return Optional.of(formShowParameter);
    }

    /**
     * 单条信息
     *
     * @param reviseDetails 修订详情集合
     * @return 修订原因和修订描述描述信息
     */
    private Map<String, Object> getReviseDescData(Map<String, Object> reviseDetails) {
        // An empty or absent detail yields an empty map, not a map of empty strings.
        if (CollectionUtils.isEmpty(reviseDetails)) {
            return Collections.emptyMap();
        }
        Map<String, Object> result = new HashMap<>(16);
        List<String> reasonList = new ArrayList<>(10);
        List<String> descList = new ArrayList<>(10);
        reasonList.addAll((List<String>) MapUtils.getObject(reviseDetails, "reviseReason", Collections.emptyList()));
        descList.addAll((List<String>) MapUtils.getObject(reviseDetails, "reviseDesc", Collections.emptyList()));
        // Several reasons or descriptions are joined with commas: reasons ["a", "b"] become "a,b",
        // and an absent list becomes "".
        result.put("reviseReason", String.join(",", reasonList));
        result.put("reviseDesc", String.join(",", descList));
        return result;
    }

    /**
     * Builds the multi-record view for one revision log. It loads all details of the log and takes
     * the union of their revised fields. Columns run in this order: the fixed leading columns,
     * then the entity's configured fields plus any other revised fields, then the fixed trailing
     * columns. Rows and titles pass through the hook before sorting, so the hook sees rows in
     * query order.
     */
    @Override
    public Optional<FormShowParameter> showMulti(Map<String, Object> reviseParam) {
        FormShowParameter formShowParameter = new FormShowParameter();
        // 设置标题
        formShowParameter.setCaption(ResManager.loadKDString("{0}修订详情", "BaseShowReviseDetailService_0", SWC_HPDI_BUSINESS, entityName()));
        formShowParameter.setStatus(OperationStatus.VIEW);
        Long reviseLogId = MapUtils.getLong(reviseParam, "reviseLogId");
        Map<Long, Map<String, Object>> reviseDetailMap = EmpInfoReviseHelper.getInstance().queryReviseFieldDetailMapByLogId(reviseLogId);
        Set<String> reviseFields = EmpInfoReviseHelper.getInstance().getAllReviseFields(reviseDetailMap);
        List<String> fields = getAllShowFields(reviseFields);
        List<Map<String, Object>> multiEntryData = getMultiEntryData(reviseParam, fields, reviseDetailMap);
        List<Map<String, Object>> multiEntryTitle = getMultiEntryTitle(fields);
        beforeShowMultiDetailPage(multiEntryData, multiEntryTitle);
        // 修订信息排序,类型排序  关键字段排序
        List<Map<String, Object>> sortedEntryData = multiEntryData.stream().sorted((itemA, itemB) -> {
            Map<String, Object> dataA = (Map<String, Object>) MapUtils.getMap(itemA, "data");
            String reviseTypeA = MapUtils.getString(dataA, "_$revisetype");
            Map<String, Object> dataB = (Map<String, Object>) MapUtils.getMap(itemB, "data");
            String reviseTypeB = MapUtils.getString(dataB, "_$revisetype");
            int compare = compareReviseType(reviseTypeA, reviseTypeB);
            if (compare == 0) {
                return compareMultiData(dataA, dataB);
            } else {
                return compare;
            }
        }).collect(Collectors.toList());
        // Each entryData item carries a data map and a renderColor map, and the renderColor keys
        // name the columns to colour for that row.
        formShowParameter.setCustomParam("entryData", JSON.toJSONString(sortedEntryData));
        formShowParameter.setCustomParam("fieldParamMaps", JSON.toJSONString(multiEntryTitle));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("hpdi_dynamicentry");
        formShowParameter.addCustPlugin("kd.swc.hpdi.formplugin.web.msgreceive.ReviseDetailEdit");
        return Optional.of(formShowParameter);
    }

    /**
     * 多变更条数据查询
     *
     * @param reviseMap       修订参数集合
     * @param reviseDetailMap 修订详情集合
     * @return 业务数据
     */
    protected DynamicObject[] queryMultiBizData(Map<String, Object> reviseMap, Map<Long, Map<String, Object>> reviseDetailMap) {
        // Loads the current rows for every revised record by matching the entity's primary key
        // against the ids from getAllReviseAfterId. It selects the properties that
        // SWCHisBaseDataHelper reports for this entity.
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber());
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber());
        String keyNumber = dataEntityType.getPrimaryKey().getName();
        return helper.query(SWCHisBaseDataHelper.getSelectProperties(entityNumber()), new QFilter[]{new QFilter(keyNumber, "in", getAllReviseAfterId(reviseDetailMap))});
    }

    /**
     * 修订详情集合中获取所有修订后id
     *
     * @param reviseDetailMap 修订详情集合
     * @return 修订后id集合
     */
    protected List<Long> getAllReviseAfterId(Map<Long, Map<String, Object>> reviseDetailMap) {
        // Empty details give an empty list. Otherwise each detail contributes exactly one id: its
        // after-revision id, or its BOID when that id is missing or zero. For example,
        // {_$reviseafterid: 0, _$reviseboid: 42} adds 42, while {_$reviseafterid: 77,
        // _$reviseboid: 42} adds 77. Ids follow the map's iteration order.
        if (CollectionUtils.isEmpty(reviseDetailMap)) {
            return Collections.emptyList();
        }
        List<Long> result = new ArrayList<>(10);
        reviseDetailMap.forEach((boId, dataMap) -> {
            Long reviseAfterId = MapUtils.getLong(dataMap, "_$reviseafterid");
            // 修订实体BOID
            Long reviseBoId = MapUtils.getLong(dataMap, "_$reviseboid");
            if (reviseAfterId == null || reviseAfterId.longValue() == 0L) {
                result.add(reviseBoId);
            } else {
                result.add(reviseAfterId);
            }
        });
        return result;
    }

    /**
     * 获取所有展示的字段
     *
     * @param others 其他修订字段
     * @return 展示字段
     */
    private List<String> getAllShowFields(Set<String> others) {
        // Column order is fixed: the two leading synthetic keys, then the entity fields, then the
        // trailing synthetic keys. getMultiEntryData writes the synthetic keys directly, and
        // getMultiEntryTitle skips keys that are not entity properties, taking the synthetic
        // titles from fixed lists instead.
        List<String> fields = Lists.newArrayList(getMultiPreEntryField());
        fields.addAll(entityShowField(others));
        fields.addAll(getMultiSufEntryField());
        return fields;
    }

    /**
     * Keeps the subclass's configured fields in their order, then appends each revised field not
     * already present, in the set's iteration order. For example, configured [a, b] with revised
     * {b, c} gives [a, b, c]. Duplicates inside the configured list are kept, and an empty set
     * returns just the copy.
     */
    private List<String> entityShowField(Set<String> others) {
        List<String> result = new ArrayList<>(entityShowField());
        if (CollectionUtils.isEmpty(others)) {
            return result;
        }
        Set<String> existingFields = new HashSet<>(result);
        for (String other : others) {
            // 加other中的字段，不在entityShowField中
            if (!existingFields.contains(other)) {
                result.add(other);
            }
        }
        return result;
    }

    /**
     * Orders revision types by fixed scores: "0" scores 1, "5" scores 2, "-99" scores 3, "1"
     * scores 4, and any other value scores 0, so it sorts first. The result is the score
     * difference: "0" against "1" gives 1 - 4 = -3, so the "0" row comes first.
     */
    private int compareReviseType(String firstType, String secondType) {
        Map<String, Integer> scoreMap = ImmutableMap.of("0", 1, "5", 2, "-99", 3, "1", 4);
        return MapUtils.getInteger(scoreMap, firstType, 0) - MapUtils.getInteger(scoreMap, secondType, 0);
    }

    /**
     * 获取多变更单页面的子体数据
     *
     * @param reviseParam 修订参数集合
     * @param reviseDetailMap 详情
     * @return 子体数据
     */
    private List<Map<String, Object>> getMultiEntryData(Map<String, Object> reviseParam, List<String> fields, Map<Long, Map<String, Object>> reviseDetailMap) {
        // 实体编码
        String entityNumber = entityNumber();
        // 修订记录ID
        Long reviseLogId = MapUtils.getLong(reviseParam, "reviseLogId", 0L);
        // Maps each BOID to its revision detail id, which fills the hidden _$revisedetid column. A
        // missing reviseLogId is read as 0 here.
        Map<Long, Long> reviseDetIdMap = EmpInfoReviseHelper.getInstance().queryReviseDetMap(reviseLogId);

        // 查询新数据
        DynamicObject[] dynamicObjects = queryMultiBizData(reviseParam, reviseDetailMap);
        // When the query finds no records, the result has no rows at all, even though revision
        // details may exist.
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>(10);
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        for (DynamicObject dynamicObject : dynamicObjects) {
            Map<String, Object> dataMap = new HashMap<>(16);
            // Detail entries are keyed by BOID, so each queried row finds its revision detail
            // through its boid. A row without a detail gets an empty map, and therefore type "-99"
            // and no highlighted fields.
            long boId = dynamicObject.getLong("boid");
            Map<String, Object> reviseObjectMap = (Map<String, Object>) MapUtils.getMap(reviseDetailMap, boId, Collections.emptyMap());
            Set<String> reviseFields = (Set<String>) MapUtils.getObject(reviseObjectMap, "reviseFields", Collections.emptySet());
            for (String field : fields) {
                // Only keys that are entity properties with a non-null value are copied. The
                // synthetic _$ keys are written after this loop.
                IDataEntityProperty property = properties.get(field);
                if (property == null) {
                    continue;
                }
                Object value = EmpInfoReviseHelper.getInstance().getObjectValue(dynamicObject, property);
                if (value == null) {
                    continue;
                }
                dataMap.put(field, value);
            }
            // A row with no property values is dropped entirely, before any revision metadata is
            // added to it.
            if (CollectionUtils.isEmpty(dataMap)) {
                continue;
            }

            // 修订类型
            String reviseType = MapUtils.getString(reviseObjectMap, "_$revisetype", "-99");
            dataMap.put("_$viewdetail", ResManager.loadKDString("查看详情", "BaseShowReviseDetailService_1", SWC_HPDI_BUSINESS));
            dataMap.put("_$revisetype", reviseType);
            // 数据修订前ID
            dataMap.put("_$revisebeforeid", MapUtils.getLong(reviseObjectMap, "_$revisebeforeid"));
            // 数据修订后ID
            dataMap.put("_$reviseafterid", MapUtils.getLong(reviseObjectMap, "_$reviseafterid"));
            // 资源实体
            dataMap.put("_$entitynumber", entityNumber);
            // 修订实体BOID
            dataMap.put("_$reviseboid", String.valueOf(boId));
            // 修订详情ID
            dataMap.put("_$revisedetid", MapUtils.getLong(reviseDetIdMap, boId));
            // 修订原因
            List<String> reviseReason = (List<String>) MapUtils.getObject(reviseObjectMap, "reviseReason", Collections.emptyList());
            // Several reasons are joined with commas into one cell, the same way getReviseDescData
            // does it.
            dataMap.put("_$revisereason", String.join(",", reviseReason));
            // 修订描述
            List<String> reviseDesc = (List<String>) MapUtils.getObject(reviseObjectMap, "reviseDesc", Collections.emptyList());
            dataMap.put("_$revisedesc", String.join(",", reviseDesc));
            Map<String, String> renderColor = new HashMap<>(16);
            // 修订字段高亮
            if ("5".equals(reviseType)) {
                // Only revised rows (type "5") colour individual field cells, with one red entry
                // per revised field name. The merge function only resolves duplicate keys.
                renderColor.putAll(reviseFields.stream().collect(Collectors.toMap(item -> item, item -> "#ff0000", (first, second) -> second)));
            }
            // 以下修订类型高亮显示修订类型列
            if ("0".equals(reviseType) || "1".equals(reviseType) || "5".equals(reviseType)) {
                // Added, deleted and revised rows mark their type cell red; not-revised rows
                // ("-99") leave it uncoloured.
                renderColor.put("_$revisetype", "#ff0000");
            }
            // 未修订数据的修订前ID、修订后ID均取BOID
            if ("-99".equals(reviseType)) {
                // For not-revised rows, both ids become the BOID as a string, replacing whatever
                // the detail held. The hidden id columns then point at the record itself.
                dataMap.put("_$revisebeforeid", String.valueOf(boId));
                dataMap.put("_$reviseafterid", String.valueOf(boId));
            }
            // The outer pair is immutable, but dataMap and renderColor stay mutable. The later
            // hook may edit row contents but cannot replace the pair's entries.
            result.add(ImmutableMap.of("data", dataMap, "renderColor", renderColor));
        }
        return result;
    }


    /**
     * 获取多变更单页面的子体标题
     *
     * @param fields 字段集合
     * @return 多变更单页面的子体标题
     */
    private List<Map<String, Object>> getMultiEntryTitle(List<String> fields) {
        // With no fields, the result is an empty list that has no leading or trailing titles
        // either. showMulti always passes the synthetic keys, so it never reaches this branch.
        if (CollectionUtils.isEmpty(fields)) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>(16);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber());
        DataEntityPropertyCollection properties = entityType.getProperties();
        for (String field : fields) {
            IDataEntityProperty property = properties.get(field);
            if (property == null) {
                continue;
            }
            String name = property.getDisplayName().getLocaleValue();
            Map<String, Object> titleMap = Maps.newHashMapWithExpectedSize(16);
            // The column type follows the property class, checked in this order. Base data carries
            // its base entity id, and a combo carries key/value pairs built from its items. A
            // boolean becomes a two-item combo keyed "true" and "false", a date becomes DATETIME,
            // and anything else becomes TEXT.
            if (property instanceof BasedataProp) {
                titleMap.put("columnType", "BASEDATA");
                titleMap.put("baseEntityId", ((BasedataProp) property).getBaseEntityId());
            } else if (property instanceof ComboProp) {
                titleMap.put("columnType", "COMBO");
                List<ValueMapItem> comboItems = ((ComboProp) property).getComboItems();
                List<Map<String, String>> pairs = new ArrayList<>(10);
                for (ValueMapItem comboItem : comboItems) {
                    Map<String, String> pair = new HashMap<>(16);
                    pair.put("key", comboItem.getValue());
                    pair.put("value", comboItem.getName().getLocaleValue());
                    pairs.add(pair);
                }
                titleMap.put("pairs", pairs);
            } else if (property instanceof BooleanProp) {
                titleMap.put("columnType", "COMBO");
                titleMap.put("pairs", ImmutableList.of(ImmutableMap.of("key", "true", "value", ResManager.loadKDString("是", "BaseShowReviseDetailService_2", SWC_HPDI_BUSINESS)),
                        ImmutableMap.of("key", "false", "value", ResManager.loadKDString("否", "BaseShowReviseDetailService_3", SWC_HPDI_BUSINESS))));
            } else if (property instanceof DateProp) {
                titleMap.put("columnType", "DATETIME");
            } else {
                titleMap.put("columnType", "TEXT");
            }
            titleMap.put("name", name);
            titleMap.put("key", field);
            result.add(titleMap);
        }
        // Leading titles are inserted at index 0 and trailing titles are appended. Their order
        // then matches the fixed keys placed around the entity fields in getAllShowFields.
        result.addAll(0, getMultiPreEntryTitle());
        result.addAll(getMultiSufEntryTitle());
        return result;
    }

    /**
     * 获取变更数据后的子体数据
     *
     * @param reviseMap       变更参数
     * @param reviseDetailMap 其他变更参数
     * @return 子体数据
     */
    private List<Map<String, Object>> getSingleDataEntry(Map<String, Object> reviseMap, Map<Long, Map<String, Object>> reviseDetailMap) {
        // 修订前ID
        Long reviseBeforeId = MapUtils.getLong(reviseMap, "reviseBeforeId");
        // 修订后ID
        Long reviseAfterId = MapUtils.getLong(reviseMap, "reviseAfterId");
        // 修订BO_ID
        Long reviseBoId = MapUtils.getLong(reviseMap, "reviseBoId");
        // 获取详情ID
        MapUtils.getLong(reviseMap, "reviseDetId");
        // 获取修订类型
        String reviseType = MapUtils.getString(reviseMap, "reviseType");

        // Queries both versions by id in one call, selecting the configured fields plus every
        // field revised in the details. Values go into a table whose row is the field and whose
        // column is revisebefore or reviseafter. When both ids name the same record, both columns
        // get the same value.
        String entityNumber = entityNumber();
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entityNumber);
        List<String> reviseFields = entityShowField(EmpInfoReviseHelper.getInstance().getAllReviseFields(reviseDetailMap));
        DynamicObject[] query = helper.query(String.join(",", reviseFields), new QFilter[]{
                new QFilter("id", "in", new Long[]{reviseAfterId, reviseBeforeId})});
        // No rows come back for either id, so there is nothing to compare and no entries are
        // shown.
        if (query == null || query.length == 0) {
            return Collections.emptyList();
        }
        Table<String, String, Object> table = HashBasedTable.create();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        for (DynamicObject object : query) {
            long id = object.getLong("id");
            boolean isAfter = reviseAfterId.longValue() == id;
            boolean isBefore = reviseBeforeId.longValue() == id;
            String afterColumnName = "reviseafter";
            String beforeColumnName = "revisebefore";
            // A record whose id is neither the before id nor the after id contributes nothing.
            if (!(isBefore || isAfter)) {
                continue;
            }
            for (String field : reviseFields) {
                IDataEntityProperty property = properties.get(field);
                // A field that is not an entity property still gets "" on each side the record
                // stands for, so it still appears as a row.
                if (property == null) {
                    // 实体中无此字段时置空
                    if (isBefore) {
                        table.put(field, beforeColumnName, "");
                    }
                    if (isAfter) {
                        table.put(field, afterColumnName, "");
                    }
                    continue;
                }
                Object objectValue = EmpInfoReviseHelper.getInstance().getDisplayValueByProp(object, property);
                if (objectValue == null) {
                    objectValue = "";
                }
                if (isBefore) {
                    table.put(field, beforeColumnName, objectValue);
                }
                if (isAfter) {
                    table.put(field, afterColumnName, objectValue);
                }
            }
        }
        // An empty table gives no rows, even when the field list is not empty.
        if (table.isEmpty()) {
            return Collections.emptyList();
        }
        // The detail entry for reviseBoId decides which rows are highlighted. An absent entry
        // highlights nothing.
        return parseEntryList(reviseFields, table, properties, reviseType, MapUtils.getObject(reviseDetailMap, reviseBoId, Collections.emptyMap()));
    }

    /**
     * Emits one row per field, in query-field order, even when the table holds no cell for it,
     * defaulting either side to "". The label is the property's localized display name, or the raw
     * field key when the entity has no such property.
     */
    private static List<Map<String, Object>> parseEntryList(List<String> reviseFields, Table<String, String, Object> table, DataEntityPropertyCollection properties, String reviseType, Map<String, Object> reviseDetailMap) {
        List<Map<String, Object>> entryDataList = new ArrayList<>(10);
        Set<String> hrReviseFields = (Set<String>) MapUtils.getObject(reviseDetailMap, "reviseFields", Collections.emptySet());
        for (String field : reviseFields) {
            Object after = table.get(field, "reviseafter");
            if (after == null) {
                after = "";
            }
            Object before = table.get(field, "revisebefore");
            if (before == null) {
                before = "";
            }
            IDataEntityProperty property = properties.get(field);
            // 中文名称
            String fieldName = property == null ? field : property.getDisplayName().getLocaleValue();
            Map<String, Object> rowMap = new HashMap<>(16);
            // 显示变更前后数据
            rowMap.put("data", ImmutableMap.of("fieldName", fieldName, "field", field, "reviseafter", after, "revisebefore", before));
            entryDataList.add(rowMap);
            // The flag is true when the row stays uncoloured: the field was not revised in this
            // detail, or the type is "0", "1" or "-99". Otherwise only the after column turns red.
            // For example, a revised field with type "5" is highlighted, while the same field with
            // type "0" is not.
            boolean skipRenderColor = !hrReviseFields.contains(field) || "0".equals(reviseType) || "1".equals(reviseType) || "-99".equals(reviseType);
            if (skipRenderColor) {
                continue;
            }
            rowMap.put("renderColor", ImmutableMap.of("reviseafter", "#ff0000"));
        }
        return entryDataList;
    }

    /**
     * 单变更单页面的字段标题
     *
     * @return fieldParamMaps
     */
    private List<Map<String, Object>> getShowSinglePageTitle() {
        // Three text columns, whose keys match the keys of each row's data map built in
        // parseEntryList.
        return ImmutableList.of(ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("字段名", "BaseShowReviseDetailService_4", SWC_HPDI_BUSINESS), "key", "fieldName"),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订前", "BaseShowReviseDetailService_5", SWC_HPDI_BUSINESS), "key", "revisebefore"),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订后", "BaseShowReviseDetailService_6", SWC_HPDI_BUSINESS), "key", "reviseafter")
        );
    }

    /**
     * 获取多变更单页面的后置子体标题
     *
     * @return 子体标题
     */
    private ImmutableList<ImmutableMap<String, Object>> getMultiSufEntryTitle() {
        // The description and reason columns are visible. The id, BOID and entity-number columns
        // are hidden, but their keys match the values getMultiEntryData writes, so the page can
        // still read them from each row.
        return ImmutableList.of(ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订描述", "BaseShowReviseDetailService_7", SWC_HPDI_BUSINESS), "key", "_$revisedesc"),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订原因", "BaseShowReviseDetailService_8", SWC_HPDI_BUSINESS), "key", "_$revisereason"),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订记录后ID", "BaseShowReviseDetailService_9", SWC_HPDI_BUSINESS), "key", "_$reviseafterid", "hidden", true),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订记录前ID", "BaseShowReviseDetailService_10", SWC_HPDI_BUSINESS), "key", "_$revisebeforeid", "hidden", true),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订记录详情ID", "BaseShowReviseDetailService_11", SWC_HPDI_BUSINESS), "key", "_$revisedetid", "hidden", true),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订实体BOID", "BaseShowReviseDetailService_12", SWC_HPDI_BUSINESS), "key", "_$reviseboid", "hidden", true),
                ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("修订实体编码", "BaseShowReviseDetailService_13", SWC_HPDI_BUSINESS), "key", "_$entitynumber", "hidden", true)
        );
    }

    /**
     * 获取多变更单页面的前置子体标题
     *
     * @return 子体标题
     */
    private ImmutableList<ImmutableMap<String, Object>> getMultiPreEntryTitle() {
        // The view-detail column is a fixed hyperlink column. The revision-type column is a combo
        // whose keys "0", "1", "5" and "-99" are the values compareReviseType scores and
        // getMultiEntryData writes.
        return ImmutableList.of(ImmutableMap.of("columnType", "TEXT", "name", ResManager.loadKDString("操作列", "BaseShowReviseDetailService_14", SWC_HPDI_BUSINESS), "key", "_$viewdetail", "isHyperLink", true, "isFixed", true),
                ImmutableMap.of("columnType", "COMBO", "name", ResManager.loadKDString("修订类型", "BaseShowReviseDetailService_15", SWC_HPDI_BUSINESS), "key", "_$revisetype",
                        "pairs", ImmutableList.of(ImmutableMap.of("key", "0", "value", ResManager.loadKDString("新增", "BaseShowReviseDetailService_16", SWC_HPDI_BUSINESS, entityName())),
                                ImmutableMap.of("key", "1", "value", ResManager.loadKDString("删除", "BaseShowReviseDetailService_17", SWC_HPDI_BUSINESS, entityName())),
                                ImmutableMap.of("key", "5", "value", ResManager.loadKDString("修订", "BaseShowReviseDetailService_18", SWC_HPDI_BUSINESS, entityName())),
                                ImmutableMap.of("key", "-99", "value", ResManager.loadKDString("未修订", "BaseShowReviseDetailService_19", SWC_HPDI_BUSINESS)))));
    }

    /**
     * 获取多变更单中前置字段
     *
     * @return 前置字段集合
     */
    private List<String> getMultiPreEntryField() {
        // Synthetic keys placed before the entity fields. They line up with the two leading titles
        // in getMultiPreEntryTitle.
        return ImmutableList.of("_$viewdetail", "_$revisetype");
    }

    /**
     * 获取多变更单后置字段
     *
     * @return 后置字段集合
     */
    private List<String> getMultiSufEntryField() {
        // Synthetic keys placed after the entity fields. They are filled per row in
        // getMultiEntryData rather than read from entity properties.
        return ImmutableList.of("_$revisedesc", "_$revisereason", "_$revisebeforeid", "_$reviseafterid", "_$entitynumber");
    }
}
