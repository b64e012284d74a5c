/*
 * Enforces each business item's maximum input count for every incoming business data entry.
 * getQueryMap runs first: it builds a calc-period#position#item key for each entry, loads the
 * matching item records, and gathers prior records from two sources. Those sources are bill
 * entries whose bill has an allowed status, and non-cycle business data linked to a bill by its
 * apply number. Both sources are grouped under the key. doFilter then adds up both groups per key
 * and writes an error response for every entry whose total is above its maximum. After that it
 * passes control to the next filter in the chain.
 */
package kd.swc.hpdi.business.bizdata.filter;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.bizdata.enums.PresentErrorEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 输入次数校验规则
 *
 */
public class BizDataTransSalaryMaxInputCountFilter implements IBizDataFilter, IBizDataFilterRequest {
    private static Log logger = LogFactory.getLog(BizDataTransSalaryMaxInputCountFilter.class);

    /**
     * Reads the grouped map that getQueryMap built, so queryMap must come from that method. An
     * empty or missing map means no key has prior data, every count is 0, and no error is raised.
     * The next filter runs after every entry has been checked, whether or not errors were found.
     */
    @Override
    public void doFilter(Map<String, Object> queryMap, List<DynamicObject> bizDataEntries, IBizDataFilter filter, Map<String, Map<String, Object>> responses) {
        // Maps each group key to a map holding up to two lists, "billEntData" and "bizData", of
        // earlier records that fall under that key.
        Map<String, Object> maxInputCountResult = MapUtils.getMap(queryMap, "MaxInputCountResult", Collections.emptyMap());
        MapUtils.getMap(queryMap, "MaxInputCountBizItemMap", Collections.emptyMap());
        // Bill id to bill record, used below to turn a bill entry's bizdatabillid into a bill
        // number for the message.
        Map<Long, DynamicObject> countBillIdDataMap = MapUtils.getMap(queryMap, "MaxInputCountBillIdDataMap", Collections.emptyMap());
        for (DynamicObject bizDataEntry : bizDataEntries) {
            // 业务项目最大输入次数
            int maxCount = bizDataEntry.getInt("bizitem.maxinputtime");
            // 如果值为0，表示不进行校验
            if (maxCount == 0) {
                continue;
            }
            // 核算期间
            long calPeriod = bizDataEntry.getLong("calperiod.id");
            // 人员
            long empPosId = bizDataEntry.getLong("empposorgrel.id");
            // 业务项目
            long bizItemId = bizDataEntry.getLong("bizitem.id");
            // 分组键：核算期间#人员#业务项目
            String groupKey = append(calPeriod, empPosId, bizItemId);
            // A key with no prior records returns an empty map here, so both lists below are empty
            // and the count is 0.
            Map<String, List<DynamicObject>> countObjectMap = MapUtils.getMap(maxInputCountResult, groupKey, Collections.emptyMap());
            List<DynamicObject> bizEntData = countObjectMap.getOrDefault("billEntData", Collections.emptyList());
            List<DynamicObject> bizData = countObjectMap.getOrDefault("bizData", Collections.emptyList());
            Set<String> bizCodes = new HashSet<>(10);
            Set<String> billNos = new HashSet<>(10);
            // 实际数量 = 业务数据单分录数据 + 业务数据
            int count = bizEntData.size() + bizData.size();

            // 超过最大次数，则返回错误信息
            if (maxCount < count) {
                for (DynamicObject bizEntDatum : bizEntData) {
                    String bizCode = bizEntDatum.getString("bizdatacode");
                    if (SWCStringUtils.isNotEmpty(bizCode)) {
                        bizCodes.add(bizCode);
                    }
                    // A bill entry whose bill is not in the map contributes its code but no bill
                    // number.
                    Long billId = bizEntDatum.getLong("bizdatabillid");
                    // 通过单据id获取单据编码
                    DynamicObject bill = countBillIdDataMap.get(billId);
                    if (bill != null) {
                        billNos.add(bill.getString("billno"));
                    }
                }
                for (DynamicObject bizDataDatum : bizData) {
                    String bizCode = bizDataDatum.getString("bizdatacode");
                    if (SWCStringUtils.isNotEmpty(bizCode)) {
                        bizCodes.add(bizCode);
                    }
                    // The apply number of business data is used directly as the bill number, with
                    // no lookup.
                    String billNo = bizDataDatum.getString("applyno");
                    if (SWCStringUtils.isNotEmpty(billNo)) {
                        billNos.add(billNo);
                    }
                }
                // The error is keyed by the incoming entry's bizdatacode, so a later entry with
                // the same code replaces an earlier error.
                String bizDataCode = bizDataEntry.getString("bizdatacode");
                Map<String, Object> responseMap = new HashMap<>(4);
                responseMap.put("key_result_error_msg",
                        ResManager.loadKDString("{0} {1} 在业务项目“{2}”的输入次数“{3}”超过业务项目的最大输入次数“{4}”。" +
                                " 业务数据识别号：{5} 申请单号：“{6}”。",
                                "BizDataTransSalaryMaxInputCountFilter_0",
                                "swc-hpdi-business",
                                new Object[]{bizDataEntry.getString("empposorgrel.person.number"),
                                        bizDataEntry.getString("empposorgrel.person.name"),
                                        bizDataEntry.getString("bizitem.name"),
                                        count,
                                        bizDataEntry.getInt("bizitem.maxinputtime"),
                                bizCodes.stream().collect(Collectors.joining(",", "[", "]")),
                                billNos.stream().collect(Collectors.joining(",", "[", "]"))}));
                // Along with the text message, a code from PresentErrorEnum marks the error as an
                // exceeded input count.
                responseMap.put("key_present_error_msg", PresentErrorEnum.OUT_INPUT_TIME.getCode());
                responses.put(bizDataCode, responseMap);
            }
        }
        filter.doFilter(queryMap, bizDataEntries, filter, responses);
    }

    /**
     * Builds the lookup data that doFilter needs, in one batch for the whole incoming list. Null
     * or empty input returns an immutable empty map, and doFilter then finds no prior records.
     */
    @Override
    public Map<String, Object> getQueryMap(List<DynamicObject> bizDataList) {
        if (CollectionUtils.isEmpty(bizDataList)) {
            return Collections.emptyMap();
        }
        // The three id lists may hold duplicates. They are used only as "in" values for the
        // queries.
        List<Long> empPosList = new ArrayList<>(10);
        List<Long> bizItemList = new ArrayList<>(10);
        List<Long> calPeriodList = new ArrayList<>(10);
        Set<String> groupKeys = new HashSet<>(16);
        for (DynamicObject bizData : bizDataList) {
            // 核算期间
            long calPeriod = bizData.getLong("calperiod.id");
            // 人员
            long empPosId = bizData.getLong("empposorgrel.id");
            // 业务项目
            long bizItemId = bizData.getLong("bizitem.id");
            calPeriodList.add(calPeriod);
            empPosList.add(empPosId);
            bizItemList.add(bizItemId);
            // The exact set of keys present in this batch, used later to drop query rows that
            // match each id on its own but not as a combination.
            groupKeys.add(append(calPeriod, empPosId, bizItemId));
        }
        SWCDataServiceHelper bizItemHelper = new SWCDataServiceHelper("hsbs_bizitem");
        DynamicObject[] bizItemObjects = bizItemHelper.query(SWCHisBaseDataHelper.getSelectProperties("hsbs_bizitem"),
                new QFilter[]{new QFilter("id", "in", bizItemList)});

        // If the query returns the same item id twice, the first record is kept, so toMap does not
        // throw.
        Map<Long, DynamicObject> bizItemMap = Arrays.stream(bizItemObjects).
                collect(Collectors.toMap(item -> item.getLong("id"),
                        Function.identity(), (first, second) -> first));

        Map<String, Map<String, List<DynamicObject>>> result = new HashMap<>(16);

        // Filled by both loaders below. It ends up holding bills found for bill entries and bills
        // found by apply number, and doFilter uses it to look up bill numbers.
        Map<Long, DynamicObject> billIdDataMap = new HashMap<>(16);

        // 业务数据单分录数据，判断
        this.getBillEntryData(empPosList, bizItemList, calPeriodList, groupKeys, billIdDataMap, result);

        // 业务数据
        this.getBizData(empPosList, bizItemList, calPeriodList, groupKeys, billIdDataMap, result);

        // The result is immutable and has exactly three keys, which doFilter reads by name.
        return ImmutableMap.of("MaxInputCountBillIdDataMap", billIdDataMap, "MaxInputCountResult", result, "MaxInputCountBizItemMap", bizItemMap);
    }


    /**
     * 从表单 hpdi_bizdatabillent 获取数据
     *
     */
    private void getBillEntryData(List<Long> empPosList, List<Long> bizItemList, List<Long> calPeriodList,
                                  Set<String> groupKeys, Map<Long, DynamicObject> billIdDataMap,
                                  Map<String, Map<String, List<DynamicObject>>> result) {
        // Fills result[key]["billEntData"] and adds the bills it finds to billIdDataMap. It
        // returns early and adds nothing if no bill entries match or none of their bills pass the
        // period and status filter.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hpdi_bizdatabillent");
        DynamicObject[] billEntObjects = helper.query(SWCHisBaseDataHelper.getSelectProperties("hpdi_bizdatabillent"),
                new QFilter[]{new QFilter("empposorgrel.id", "in", empPosList), new QFilter("entryentity.bizitem.id", "in", bizItemList)});
        if (billEntObjects.length == 0) {
            return;
        }
        List<Long> billList = Arrays.stream(billEntObjects).map(item -> item.getLong("bizdatabillid"))
                .collect(Collectors.toList());
        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hpdi_bizdatabill");
        // Only bills in one of the requested calc periods and with status A, B, G or D are loaded.
        // Entries whose bill is left out are skipped in the loop below, so they never count toward
        // the total.
        DynamicObject[] billObjects = billHelper.query("id,billno,calperiod", new QFilter[]{new QFilter("calperiod", "in", calPeriodList), new QFilter("id", "in", billList),
                new QFilter("billstatus", "in", new String[]{"A", "B", "G", "D"})});
        if (billObjects.length == 0) {
            return;
        }

        billIdDataMap.putAll(Arrays.stream(billObjects)
                .collect(Collectors.toMap(item -> item.getLong("id"),
                        Function.identity(), (first, second) -> first)));

        // 按分组键归集分录数据
        for (DynamicObject entObject : billEntObjects) {
            long empPosId = entObject.getLong("empposorgrel.id");
            long billId = entObject.getLong("bizdatabillid");
            DynamicObject billObject = billIdDataMap.get(billId);
            if (billObject == null) {
                continue;
            }
            // The calc period comes from the bill, not from the entry, so the key uses the bill's
            // period.
            long calPeriod = billObject.getLong("calperiod.id");
            DynamicObjectCollection entryEntity = entObject.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryEntity)) {
                continue;
            }
            for (DynamicObject entry : entryEntity) {
                String cycle = entry.getString("bizitem.cycle");
                // 如果循环，则跳过
                if ("1".equalsIgnoreCase(cycle)) {
                    continue;
                }
                long bizItemId = entry.getLong("bizitem.id");
                String groupKey = append(calPeriod, empPosId, bizItemId);
                if (groupKeys.contains(groupKey)) {
                    Map<String, List<DynamicObject>> dataMap = result.computeIfAbsent(groupKey, item -> new HashMap<>(16));
                    List<DynamicObject> billEntDataList = dataMap.computeIfAbsent("billEntData", item -> new ArrayList<>(10));
                    // The whole bill entry record is added once for every matching detail row. A
                    // bill entry with two detail rows for the same item therefore counts twice.
                    billEntDataList.add(entObject);
                }
            }
        }
    }

    /**
     * 从表单 hpdi_bizdata 获取数据
     *
     */
    private void getBizData(List<Long> empPosList, List<Long> bizItemList,
                            List<Long> calPeriodList, Set<String> groupKeys, Map<Long, DynamicObject> billIdDataMap,
                            Map<String, Map<String, List<DynamicObject>>> result) {
        // Fills result[key]["bizData"] with business data records. It finds the calc period
        // through the bill whose bill number equals the record's apply number.
        SWCDataServiceHelper bizDataHelper = new SWCDataServiceHelper("hpdi_bizdata");
        DynamicObject[] bizDataQuery = bizDataHelper.query(SWCHisBaseDataHelper.getSelectProperties("hpdi_bizdata"),
                new QFilter[]{new QFilter("empposorgrel.id", "in", empPosList),
                        new QFilter("bizitem.id", "in", bizItemList), new QFilter("bizitem.cycle", "=", "0"),
                        new QFilter("bizdatastatus", "not in", new String[]{"5", "6", "8"})});
        List<String> applyNoList = Arrays.stream(bizDataQuery).map(item -> item.getString("applyno"))
                .collect(Collectors.toList());
        SWCDataServiceHelper billHelper = new SWCDataServiceHelper("hpdi_bizdatabill");
        // Bills are matched by bill number and limited to the requested calc periods. Business
        // data whose bill is outside those periods is skipped below.
        DynamicObject[] bizDataBillObjects = billHelper.query("id,billno,calperiod", new QFilter[]{new QFilter("calperiod", "in", calPeriodList), new QFilter("billno", "in", applyNoList)});

        Map<String, DynamicObject> billNumberDataMap = new HashMap<>(16);
        // If two bills share a bill number, the later one wins in billNumberDataMap. Every bill is
        // still kept by id.
        for (DynamicObject bill : bizDataBillObjects) {
            long billId = bill.getLong("id");
            String billNo = bill.getString("billno");
            billIdDataMap.put(billId, bill);
            billNumberDataMap.put(billNo, bill);
        }

        billIdDataMap.putAll(Arrays.stream(bizDataBillObjects).collect(Collectors.toMap(item -> item.getLong("id"),
                Function.identity(), (first, second) -> first)));

        for (DynamicObject bizData : bizDataQuery) {
            long empPosId = bizData.getLong("empposorgrel.id");
            long bizItemId = bizData.getLong("bizitem.id");
            String applyNo = bizData.getString("applyno");
            // Records with no apply number, or with one that matched no loaded bill, are never
            // counted.
            DynamicObject billObject = billNumberDataMap.get(applyNo);
            if (billObject == null) {
                continue;
            }
            long calPeriod = billObject.getLong("calperiod.id");
            String groupKey = append(calPeriod, empPosId, bizItemId);
            if (groupKeys.contains(groupKey)) {
                Map<String, List<DynamicObject>> dataMap = result.computeIfAbsent(groupKey, item -> new HashMap<>(16));
                List<DynamicObject> bizDataList = dataMap.computeIfAbsent("bizData", item -> new ArrayList<>(10));
                bizDataList.add(bizData);
            }
        }
    }


    /**
     * Joins the ids with "#". For example, ids 101, 202 and 303 give "101#202#303". Both
     * getQueryMap and doFilter build keys this way, so the key order must stay calc period,
     * position, item.
     */
    private String append(Long... ids) {
        if (ids.length == 0) {
            return "";
        }
        return Arrays.stream(ids).map(String::valueOf).collect(Collectors.joining("#"));
    }
}
