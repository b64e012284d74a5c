/*
 * Validates business data bill entries against other business data that shares their original
 * code, then hands control to the next filter. Two checks run in a fixed order. The first matches
 * entries against records passed in queryMap under bizDataDynamicArray. The second queries other
 * stored bill entries and their still-open bills, and also looks for repeats within the batch.
 * Rejections never remove entries from the list; they only appear in responses, keyed by each
 * entry's own bizdatacode. Both checks write with put on that same key, so a message from the
 * second check replaces one from the first for the same entry.
 */
package kd.swc.hpdi.business.bizdata.filter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.CollectionUtils;

public class UEDDataReliabilityFilter implements IBizDataFilter {

    // Business data statuses that count as not yet submitted
    private static final String[] BIZ_DATA_STATUS_ARR = new String[]{"1", "2", "4"};

    // Bill statuses excluded when looking up existing bills
    private static final String[] BILL_STATUS_ARR = new String[]{"C", "E", "F"};

    @Override
    public void doFilter(Map<String, Object> queryMap,
                         List<DynamicObject> bizDataBillEntries,
                         IBizDataFilter filter,
                         Map<String, Map<String, Object>> responses) {
        // The core checks run before delegating, so filters further down the chain already see the
        // responses written here.
        doFilterCore(queryMap, bizDataBillEntries, responses);
        filter.doFilter(queryMap, bizDataBillEntries, filter, responses);
    }

    private void doFilterCore(Map<String, Object> queryMap,
                              List<DynamicObject> bizDataBillEntries,
                              Map<String, Map<String, Object>> responses) {
        // A null queryMap skips both checks, even validateNotSubmit, which never reads it.
        if (queryMap == null) {
            return;
        }
        validateSubmitWaitTransSalary(queryMap, bizDataBillEntries, responses);
        // This check runs second on purpose: for an entry that fails both checks, its message
        // overwrites the one written by validateSubmitWaitTransSalary.
        validateNotSubmit(bizDataBillEntries, responses);
    }

    private void validateSubmitWaitTransSalary(Map<String, Object> queryMap,
                                               List<DynamicObject> bizDataBillEntries,
                                               Map<String, Map<String, Object>> responses) {
        String existsWaitMsg = ResManager.loadKDString("原业务数据已存在更新失效日期业务数据（{0}）。",
                "UEDDataReliabilityFilter_0",
                "swc-hpdi-business");
        List<String> waitTransSalaryBizCodes = getWaitTransSalaryBizCodes(queryMap);
        if (CollectionUtils.isEmpty(waitTransSalaryBizCodes)) {
            return;
        }
        for (int i = 0; i < bizDataBillEntries.size(); i++) {
            DynamicObject bizDataBillEntry = bizDataBillEntries.get(i);
            String bizDataCode = bizDataBillEntry.getString("bizdatacode");
            String originalBizDataCode = bizDataBillEntry.getString("originalbizdatacode");
            // An entry without an original code is matched by its own bizdatacode.
            if (SWCStringUtils.isEmpty(originalBizDataCode)) {
                originalBizDataCode = bizDataCode;
            }
            List<String> matchedBizDataCodes = new ArrayList<>(10);
            // Every occurrence is kept, so a code listed twice in bizDataDynamicArray appears
            // twice in the message, e.g. "X,X".
            for (String matchedBizDataCode : waitTransSalaryBizCodes) {
                if (SWCStringUtils.equals(originalBizDataCode, matchedBizDataCode)) {
                    matchedBizDataCodes.add(matchedBizDataCode);
                }
            }
            if (SWCListUtils.isEmpty(matchedBizDataCodes)) {
                continue;
            }
            Map<String, Object> responseMap = new HashMap<>(3);
            responseMap.put("key_result_error_msg", MessageFormat.format(existsWaitMsg, String.join(",", matchedBizDataCodes)));
            // The key is the entry's own code, not the original code, so several entries sharing
            // one original code each get their own response.
            responses.put(bizDataCode, responseMap);
        }
    }

    private List<String> getWaitTransSalaryBizCodes(Map<String, Object> queryMap) {
        Object bizDataObj = queryMap.get("bizDataDynamicArray");
        List<String> waitTransSalaryBizCodes = new ArrayList<>(10);
        // A missing or empty array yields an empty list, which makes the caller return without
        // checking. A value that is not a DynamicObject[] fails the cast with ClassCastException.
        if (SWCObjectUtils.isEmpty(bizDataObj) || SWCArrayUtils.isEmpty((DynamicObject[]) bizDataObj)) {
            return waitTransSalaryBizCodes;
        }
        DynamicObject[] bizDataObjArr = (DynamicObject[]) bizDataObj;
        // Codes are gathered as a side effect inside the predicate. A record qualifies only when
        // its status is in BIZ_DATA_STATUS_ARR and its billtype is "2".
        Arrays.stream(bizDataObjArr).filter(bizData -> {
            // Collect codes of unsubmitted business data with bill type "2"
            boolean isContains = Arrays.asList(BIZ_DATA_STATUS_ARR).contains(bizData.getString("bizdatastatus"))
                    && SWCStringUtils.equals(bizData.getString("billtype"), "2");
            if (isContains) {
                waitTransSalaryBizCodes.add(bizData.getString("bizdatacode"));
            }
            return isContains;
        }).collect(Collectors.toList());
        return waitTransSalaryBizCodes;
    }

    /*
    Rejects entries whose original business data code already has other entries in open bills,
    and entries that repeat an original business data code within the same batch.
    */
    private void validateNotSubmit(List<DynamicObject> bizDataBillEntries,
                                   Map<String, Map<String, Object>> responses) {
        String existsNotSubmitMsg = ResManager.loadKDString("原业务数据已存在更新失效日期的业务数据，单据编号：{0}。",
                "UEDDataReliabilityFilter_1",
                "swc-hpdi-business");
        String batchExistsMsg = ResManager.loadKDString("同批次下人员已存在该业务项目“更新失效日期”的业务数据。",
                "UEDDataReliabilityFilter_2",
                "swc-hpdi-business");

        // Two parallel lists are built. The first holds each entry's original code, falling back
        // to bizdatacode. The second holds the entry ids, so the lookup skips the very entries
        // being checked.
        List<String> bizDataCodes = new ArrayList<>(bizDataBillEntries.size());
        List<Long> bizDataEntIds = new ArrayList<>(bizDataBillEntries.size());
        for (DynamicObject entry : bizDataBillEntries) {
            String oBizDataCode = entry.getString("originalbizdatacode");
            if (SWCStringUtils.isEmpty(oBizDataCode)) {
                oBizDataCode = entry.getString("bizdatacode");
            }
            bizDataCodes.add(oBizDataCode);
            bizDataEntIds.add(entry.getLong("id"));
        }
        DynamicObject[] bizDataEntities = getBizDataEntity(bizDataCodes, bizDataEntIds);

        // No other entries share these business data codes
        if (SWCObjectUtils.isEmpty(bizDataEntities)) {
            return;
        }
        List<Long> bizDataBillIds = new ArrayList<>(bizDataEntities.length);
        Arrays.asList(bizDataEntities)
                .forEach(bizDataEntry -> bizDataBillIds.add(bizDataEntry.getLong("bizdatabillid")));
        DynamicObject[] bizDataBills = getBizDataBill(bizDataBillIds);
        if (SWCObjectUtils.isEmpty(bizDataBills)) {
            return;
        }
        // Duplicate bill ids keep the first object.
        Map<Long, DynamicObject> billMap = Arrays.asList(bizDataBills).stream()
                .collect(Collectors.toMap(t -> t.getLong("id"), t -> t, (k1, k2) -> k1));
        Map<String, List<String>> oBizDataCodeHasNotSubmitMap = new HashMap<>(16);
        Set<String> oBizDataCodeBatch = new HashSet<>(16);
        // Builds a map from code to bill numbers. Example: stored entries with code X in bills
        // B001 and B002 give X -> [B001, B002]. A bill holding two matching entries adds its
        // number twice.
        for (int j = 0; j < bizDataEntities.length; j++) {
            DynamicObject bizDataEntity = bizDataEntities[j];
            long bizDataBillId = bizDataEntity.getLong("bizdatabillid");
            String oBizDataCode = bizDataEntity.getString("bizdatacode");
            DynamicObject bizDataBill = billMap.get(bizDataBillId);
            // Bills excluded by status are absent from billMap, so their entries raise no
            // conflict.
            if (bizDataBill == null) {
                continue;
            }
            String billNo = bizDataBill.getString("billno");
            putValueToListValueMap(oBizDataCodeHasNotSubmitMap, billNo, oBizDataCode);
        }
        for (int i = 0; i < bizDataBillEntries.size(); i++) {
            DynamicObject bizDataBillEntry = bizDataBillEntries.get(i);
            String bizDataCode = bizDataBillEntry.getString("bizdatacode");
            String oBizDataCode = bizDataBillEntry.getString("originalbizdatacode");
            if (SWCStringUtils.isEmpty(oBizDataCode)) {
                oBizDataCode = bizDataCode;
            }
            // A code already accepted earlier in this batch rejects later repeats
            if (oBizDataCodeBatch.contains(oBizDataCode)) {
                Map<String, Object> responseMap = new HashMap<>(3);
                responseMap.put("key_result_error_msg", batchExistsMsg);
                responses.put(bizDataCode, responseMap);
                continue;
            }
            List<String> billNos = oBizDataCodeHasNotSubmitMap.get(oBizDataCode);
            // Example: entries A and B both have original code X. With no open bill for X, A
            // passes and records X, and B gets batchExistsMsg. If bill B001 were open for X,
            // neither entry would be recorded, so both A and B would get the bill-number message.
            if (SWCListUtils.isEmpty(billNos)) {
                oBizDataCodeBatch.add(oBizDataCode);
                continue;
            }
            Map<String, Object> responseMap = new HashMap<>(3);
            responseMap.put("key_result_error_msg", MessageFormat.format(existsNotSubmitMsg, String.join(",", billNos)));
            responses.put(bizDataCode, responseMap);
        }
    }

    private DynamicObject[] getBizDataBill(List<Long> bizDataBillIds) {
        SWCDataServiceHelper bizDataBillHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        // Only bills outside statuses C, E and F count; only id and billno are read back.
        QFilter qFilter = new QFilter("billstatus", "not in", BILL_STATUS_ARR);
        qFilter.and("id", "in", bizDataBillIds);
        return bizDataBillHelper.query("id,billno", new QFilter[]{qFilter});
    }

    private DynamicObject[] getBizDataEntity(List<String> bizDataCodes, List<Long> bizDataEntIds) {
        // The sharding hint routes the query on t_hpdi_bizdatabillent by fbizdatacode to the
        // shards holding these codes. Try-with-resources closes the context once the query
        // returns.
        try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_hpdi_bizdatabillent",
                new HintCondition[]{new HintCondition("fbizdatacode", FilterType.in_range, bizDataCodes)})) {
            SWCDataServiceHelper bizDataBillEntHelper = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER;
            QFilter qFilter = new QFilter("bizdatacode", "in", bizDataCodes);
            // Excluding the ids under validation keeps an entry from conflicting with its own
            // stored row.
            QFilter idFilter = new QFilter("id", "not in", bizDataEntIds);
            return bizDataBillEntHelper.query("id,bizdatabillid,bizdatacode", new QFilter[]{qFilter, idFilter});
        }
    }

    /**
     * The argument order is value then key: the caller passes the bill number as value and the
     * business data code as mKey. A key seen for the first time gets a new list.
     */
    private static void putValueToListValueMap(Map<String, List<String>> map, String value, String mKey) {
        List<String> valueList = map.get(mKey);
        if (valueList == null) {
            valueList = new ArrayList<>(10);
            map.put(mKey, valueList);
        }
        valueList.add(value);
    }
}
