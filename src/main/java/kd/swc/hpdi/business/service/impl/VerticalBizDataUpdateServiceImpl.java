/*
 * This backs the detail page that edits business data records of hpdi_bizdata, one grid row per
 * record. assembleSchema defines the columns, assembleData loads the chosen records into row maps
 * keyed by those column names, and batchSave writes the edited rows back. Two hidden columns tie
 * everything together. dataid holds the record id, used to match edited rows to records. dataindex
 * holds the row's 1-based position in the caller's id list; it orders the grid and is passed to
 * invokeOp so results point back at page rows. A save runs in one transaction: it updates the
 * edited records, copies their new values onto other records with the same bizdatacode, and rolls
 * back if either write fails.
 */
package kd.swc.hpdi.business.service.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.swc.hpdi.business.service.AbstractBizDataUpdateService;
import kd.swc.hpdi.common.entity.EntryTitle;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.MapUtils;

/**
 * what:垂直维度更新业务数据明细页
 * 人员工号，姓名，行政组织，业务项目，值，币种，生效日期，失效日期，频度，备注，业务数据识别号（只读）
 *
 */
public class VerticalBizDataUpdateServiceImpl extends AbstractBizDataUpdateService {

    private static final Log LOGGER = LogFactory.getLog(VerticalBizDataUpdateServiceImpl.class);

    /**
     * 明细页中只读的字段，保存时不从页面数据回写
     */
    private static final Set<String> READ_ONLY_PROPERTIES = ImmutableSet.of("id", "bizdatacode", "bizdatastatus",
            "billtype", "empposorgrel", "person", "adminorg", "entadminorg", "bizitem", "bizitemgroup", "calperiod");
    /**
     * Query helper for hpdi_bizdata, used for every load in assembleData and batchSave.
     */
    private SWCDataServiceHelper helper = new SWCDataServiceHelper("hpdi_bizdata");

    /**
     * The columns never change with itemIdList. Only isCycle changes them, by showing expirydate
     * when it is true.
     */
    @Override
    public List<Map<String, Object>> assembleSchema(List<Long> itemIdList, boolean isCycle) {
        String personNumber = ResManager.loadKDString("工号", "VerticalBizDataUpdateServiceImpl_0",
                "swc-hpdi-business", new Object[0]);
        String person = ResManager.loadKDString("姓名", "VerticalBizDataUpdateServiceImpl_1",
                "swc-hpdi-business", new Object[0]);
        String entAdminOrg = ResManager.loadKDString("行政组织", "VerticalBizDataUpdateServiceImpl_2",
                "swc-hpdi-business", new Object[0]);
        String bizItem = ResManager.loadKDString("业务项目", "VerticalBizDataUpdateServiceImpl_3",
                "swc-hpdi-business", new Object[0]);
        String value = ResManager.loadKDString("值", "VerticalBizDataUpdateServiceImpl_4",
                "swc-hpdi-business", new Object[0]);
        String currency = ResManager.loadKDString("币种", "VerticalBizDataUpdateServiceImpl_5",
                "swc-hpdi-business", new Object[0]);
        String effectiveDate = ResManager.loadKDString("生效日期", "VerticalBizDataUpdateServiceImpl_6",
                "swc-hpdi-business", new Object[0]);
        String expiryDate = ResManager.loadKDString("失效日期", "VerticalBizDataUpdateServiceImpl_10",
                "swc-hpdi-business", new Object[0]);
        String calFrequency = ResManager.loadKDString("频度", "VerticalBizDataUpdateServiceImpl_7",
                "swc-hpdi-business", new Object[0]);
        String remark = ResManager.loadKDString("备注", "VerticalBizDataUpdateServiceImpl_8",
                "swc-hpdi-business", new Object[0]);
        String bizDataCode = ResManager.loadKDString("业务数据识别号", "VerticalBizDataUpdateServiceImpl_9",
                "swc-hpdi-business", new Object[0]);

        List<Map<String, Object>> result = new ArrayList<>(10);
        // These hidden, locked columns carry each row's position and record id through the page,
        // so batchSave can match edited rows to records.
        result.add(new EntryTitle.Builder("dataindex", "dataindex").columnType("TEXT").locked().isHidden(true).build());
        result.add(new EntryTitle.Builder("dataid", "dataid").columnType("TEXT").locked().isHidden(true).build());
        // The item group and calculation period travel hidden with each row. batchSave skips them
        // on write because they are in READ_ONLY_PROPERTIES.
        result.add(new EntryTitle.Builder("bizitemgroup", "bizitemgroup").columnType("BASEDATA").isHidden(true).baseEntityId("hsbs_bizitemgroup").locked().build());
        result.add(new EntryTitle.Builder("calperiod", "calperiod").columnType("BASEDATA").isHidden(true).baseEntityId("hsbs_calperiod").locked().build());
        // Identity and item columns are locked. Only value, currency, dates, frequency and remark
        // are editable.
        result.add(new EntryTitle.Builder("person_number", personNumber).locked().build());
        result.add(new EntryTitle.Builder("person", person).locked().columnType("BASEDATA").baseEntityId("hrpi_person").build());
        result.add(new EntryTitle.Builder("entadminorg", entAdminOrg).locked().columnType("BASEDATA").baseEntityId("haos_adminorghr").build());
        result.add(new EntryTitle.Builder("bizitem", bizItem).locked().columnType("BASEDATA").baseEntityId("hsbs_bizitem").build());
        result.add(new EntryTitle.Builder("value", value).mustInput(true).build());
        result.add(new EntryTitle.Builder("currency", currency).columnType("BASEDATA").baseEntityId("bd_currency").build());
        result.add(new EntryTitle.Builder("effectivedate", effectiveDate).mustInput(true).columnType("DATETIME").build());
        // The expiry date is optional and is shown only for cycle items.
        result.add(new EntryTitle.Builder("expirydate", expiryDate).mustInput(false).columnType("DATETIME").isHidden(!isCycle).build());
        result.add(new EntryTitle.Builder("calfrequency", calFrequency).columnType("BASEDATA").baseEntityId("hsbs_calfrequency").build());
        // The remark is capped at 2000 characters.
        result.add(new EntryTitle.Builder("description", remark).columnType("TEXT").maxLength(2000).build());
        result.add(new EntryTitle.Builder("bizdatacode", bizDataCode).columnType("TEXT").locked().build());
        return result;
    }

    @Override
    public List<Map<String, Object>> assembleData(List<Long> idList, List<Map<String, Object>> entrySchema, List<Long> itemIdList) {
        // The database need not return rows in idList order, which is why the rows are sorted
        // before returning.
        DynamicObject[] hBizData = helper.query(SWCHisBaseDataHelper.getSelectProperties("hpdi_bizdata"),
                new QFilter[]{new QFilter("id", "in", idList)});
        List<Map<String, Object>> result = new ArrayList<>(10);
        Map<Long, Integer> idIndexMap = new HashMap<>(16);
        // Each id gets its 1-based position. For example, idList [30, 10, 20] maps 30→1, 10→2 and
        // 20→3.
        for (int i = 0; i < idList.size(); i++) {
            idIndexMap.put(idList.get(i), i + 1);
        }

        for (int i = 0; i < hBizData.length; i++) {
            DynamicObject bizData = hBizData[i];
            Map<String, Object> rowData = new HashMap<>(16);
            Long dataId = bizData.getLong("id");
            rowData.put("dataindex", MapUtils.getInteger(idIndexMap, dataId, 0));
            rowData.put("dataid", dataId);
            // Person fields are read through empposorgrel, and the entadminorg column is filled
            // from adminorg.id.
            rowData.put("person_number", bizData.getString("empposorgrel.person.number"));
            rowData.put("person", bizData.getLong("empposorgrel.person.id"));
            rowData.put("entadminorg", bizData.getLong("adminorg.id"));
            rowData.put("bizitemgroup", bizData.getLong("bizitemgroup.id"));
            rowData.put("calperiod", bizData.getLong("calperiod.id"));
            rowData.put("bizitem", bizData.getLong("bizitem.id"));
            rowData.put("value", bizData.getString("value"));
            rowData.put("currency", bizData.getLong("currency.id"));
            // Dates are sent as formatted strings, and a missing date stays null.
            rowData.put("effectivedate",
                    Optional.ofNullable(bizData.getDate("effectivedate"))
                            .map(SWCDateTimeUtils::format)
                            .orElse(null));
            rowData.put("expirydate",
                    Optional.ofNullable(bizData.getDate("expirydate"))
                            .map(SWCDateTimeUtils::format)
                            .orElse(null));
            rowData.put("calfrequency", bizData.getLong("calfrequency.id"));
            rowData.put("description", bizData.getString("description"));
            rowData.put("bizdatacode", bizData.getString("bizdatacode"));
            // Values for extra schema columns from setExtFieldValue are merged last, so they
            // replace any same-named key set above.
            rowData.putAll(setExtFieldValue(rowData, entrySchema, bizData));
            // Each row is wrapped as a map with the single key data, the shape the sort below
            // reads.
            result.add(ImmutableMap.of("data", rowData));
        }

        // Rows are sorted by ascending dataindex. With dataindex 3, 1, 2 the grid shows them in
        // order 1, 2, 3, matching the caller's idList.
        return result.stream().sorted((first, second) -> {
            Map<String, Object> firstData = MapUtils.getMap(first, "data", Collections.emptyMap());
            Map<String, Object> secondData = MapUtils.getMap(second, "data", Collections.emptyMap());
            return MapUtils.getInteger(firstData, "dataindex", 0) - MapUtils.getInteger(secondData, "dataindex", 0);
        }).collect(Collectors.toList());
    }

    @Override
    public Map<String, Object> batchSave(List<Map<String, Object>> data, List<Long> itemIdList) {
        // Nothing to save is reported as success.
        if (CollectionUtils.isEmpty(data)) {
            return success(null);
        }

        // Rows are keyed by dataid. If two rows carry the same id, the first one wins and the
        // second is ignored.
        Map<Long, Map<String, Object>> dataMap = data.stream().collect(Collectors.toMap(item -> MapUtils.getLong(item, "dataid"),
                Function.identity(), (first, second) -> first));

        // Records are reloaded from the database so that only ids that still exist are written. If
        // none are found, the call returns success.
        DynamicObject[] queryData = helper.query(SWCHisBaseDataHelper.getSelectProperties("hpdi_bizdata"), new QFilter[]{new QFilter("id", "in", dataMap.keySet())});
        if (queryData == null || queryData.length == 0) {
            return success(null);
        }

        // The entity's property set is used to drop page-only keys such as dataindex and
        // person_number, which are not fields.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("hpdi_bizdata");
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        List<DynamicObject> saveObjects = new ArrayList<>(10);
        List<String> bizDataCodeList = new ArrayList<>(10);
        for (DynamicObject bizData : queryData) {
            // The code is collected for every loaded record, even those skipped just below.
            bizDataCodeList.add(bizData.getString("bizdatacode"));
            long bizDataId = bizData.getLong("id");
            Map<String, Object> rowData = MapUtils.getMap(dataMap, bizDataId, Collections.emptyMap());
            if (CollectionUtils.isEmpty(rowData)) {
                continue;
            }

            rowData.forEach((key, value) -> {
                // Only real, editable fields are copied from the row, so locked values such as
                // person or bizitem keep what is stored.
                if (!properties.containsKey(key) || READ_ONLY_PROPERTIES.contains(key)) {
                    return;
                }
                bizData.set(key, value);
            });

            // 货币字段特殊处理
            if (1020L == bizData.getLong("bizitem.datatype.id") &&
                    "2".equalsIgnoreCase(bizData.getString("bizitemgroup.currencyfilltype"))) {
                DynamicObject currency = bizData.getDynamicObject("bizitemgroup.sysfillcurrency");
                if (currency != null) {
                    bizData.set("currency", currency);
                }
            }
            saveObjects.add(bizData);
        }

        // This maps each record id to its page row position, so errors from invokeOp can be
        // reported against the right row.
        Map<Long, Integer> idIndexMap = new HashMap<>(16);
        dataMap.forEach((dataId, rowData) -> idIndexMap.put(dataId,
                MapUtils.getInteger(rowData, "dataindex", 0)));

        // Both invokeOp calls below run inside this one transaction, so a failure in the second
        // one also undoes the first.
        TXHandle txHandle = TX.required();
        try {
            Map<String, Object> result = invokeOp(saveObjects, idIndexMap);
            boolean success = MapUtils.getBoolean(result, "success");
            // If the edited records fail to save, the transaction is rolled back and the first
            // operation's result is returned as it is.
            if (!success) {
                txHandle.markRollback();
                return result;
            }

            // This finds records that share a saved bizdatacode and also have one of the listed
            // bizdatastatus values and billtype "2". They receive the same edits.
            DynamicObject[] query = helper.query(SWCHisBaseDataHelper.getSelectProperties("hpdi_bizdata"),
                    new QFilter[]{new QFilter("bizdatacode", "in", bizDataCodeList),
                            new QFilter("bizdatastatus", "in", new String[]{"1", "4", "7"}),
                            new QFilter("billtype", "=", "2")});
            // With no such records, the method returns success and the first save stands.
            if (query.length == 0) {
                return success(null);
            }

            // Saved records are indexed by code, and the first record is kept for a duplicate
            // code.
            Map<String, DynamicObject> savedBizDataMap = saveObjects.stream()
                    .collect(Collectors.toMap(item -> item.getString("bizdatacode"),
                            Function.identity(), (first, second) -> first));
            List<DynamicObject> otherBizDataList = new ArrayList<>(10);
            for (DynamicObject bizData : query) {
                String bizDataCode = bizData.getString("bizdatacode");
                DynamicObject savedBizData = savedBizDataMap.get(bizDataCode);
                if (savedBizData != null) {
                    // Status, bill, usage, link and expiry fields are left out of the copy, so
                    // each target record keeps its own.
                    Set<String> ignoreSet = ImmutableSet.of("salaryfile", "bizdatastatus",
                            "errormsg", "matchrule", "billtype", "submitdate", "calsalarydate",
                            "usagecount", "nocounttimes", "bizitemgroup", "submission", "updateddesc",
                            "applyno", "relationrecord", "overdue", "expirydate");
                    long targetId = bizData.getLong("id");
                    // The copy also overwrites the id, so the target's own id is saved first and
                    // put back right after.
                    HRDynamicObjectUtils.copy(savedBizData, bizData, ignoreSet);
                    bizData.set("id", targetId);
                    otherBizDataList.add(bizData);
                    // The target takes its source row's position. For example, if saved record 10
                    // sits at dataindex 2 and target 55 shares its code, the map gets 55→2, so
                    // errors on 55 show on row 2.
                    idIndexMap.put(bizData.getLong("id"), idIndexMap.get(savedBizData.getLong("id")));
                }
            }

            // The second operation's result is what the caller gets, whether it succeeds or fails.
            Map<String, Object> copyResult = invokeOp(otherBizDataList, idIndexMap);
            if (MapUtils.getBoolean(copyResult, "success")) {
                return copyResult;
            }

            txHandle.markRollback();
            return copyResult;
        } catch (Exception ex) {
            // Any exception rolls back both writes and is rethrown as a KDBizException that
            // carries only the message.
            txHandle.markRollback();
            throw new KDBizException(ex.getMessage());
        } finally {
            // The transaction scope is closed on every path, after any markRollback call.
            txHandle.close();
        }
    }
}
