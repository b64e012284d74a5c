/*
 * Turns approved salary and welfare data bills into salary data records and pushes those records
 * to payroll accounting. submissionDoForTask expands the detail rows of each bill entry into new
 * records marked to-be-pushed, then saves them together with the updated entries and the bill in
 * one transaction. intervalTransSalary later sends the records of one application number to
 * accounting, stores the returned status on them, copies it onto bill entries through
 * BizDataBillEntryHelper and refreshes each bill's status summary. getBizItemFormBizItemGroup maps
 * a bill item group's entries by item ID.
 */
package kd.swc.hpdi.business.helper;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.util.HPDIServiceUtils;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 薪酬福利数据业务处理类
 */
public class BizDataHelper {

    private BizDataHelper() {
    }

    /**
     * 审核通过的薪酬福利数据单生成薪酬福利数据
     *
     * @param bizDataBill 薪酬福利数据单
     */
    public static void submissionDoForTask(DynamicObject bizDataBill) {
        // Loads the bill's entries together with their detail collection (entryentity) so that the
        // detail rows can be expanded below.
        DynamicObject[] billEntries = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query(
                "id,bizdatacode,originalbizdatacode,empposorgrel,bizdatadim,enttranssalarystatus,entryentity",
                new QFilter[]{new QFilter("bizdatabillid", "=", bizDataBill.getLong("id"))});
        String toBePush = BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode();
        // All records created from this bill share a single submit timestamp.
        Date submitDate = new Date();
        List<DynamicObject> bizDatas = new ArrayList<>(16);
        // An entry without detail rows produces no records, but it is still marked to-be-pushed.
        for (DynamicObject billEntry : billEntries) {
            // 每条明细行生成一条薪酬福利数据，沿用条目的识别号和任职、数据单的期间和组织
            for (DynamicObject detail : billEntry.getDynamicObjectCollection("entryentity")) {
                // For example, a bill whose two entries hold three detail rows and one detail row
                // yields four records, each built from a fresh empty object.
                DynamicObject bizData = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.generateEmptyDynamicObject();
                for (String key : new String[]{"bizdatacode", "originalbizdatacode", "empposorgrel", "bizdatadim"}) {
                    bizData.set(key, billEntry.get(key));
                }
                for (String key : new String[]{"bizitem", "value", "currency", "effectivedate", "expirydate", "calfrequency", "description"}) {
                    bizData.set(key, detail.get(key));
                }
                for (String key : new String[]{"calperiod", "bizitemgroup", "adminorg", "billtype", "createorg"}) {
                    bizData.set(key, bizDataBill.get(key));
                }
                // The bill number becomes the record's application number, and intervalTransSalary
                // later uses it to find this bill again by billno.
                bizData.set("applyno", bizDataBill.getString("billno"));
                bizData.set("submission", "1");
                bizData.set("submitdate", submitDate);
                bizData.set("bizdatastatus", toBePush);
                bizDatas.add(bizData);
            }
            billEntry.set("enttranssalarystatus", toBePush);
        }
        // 数据单标记为已同步（datastatus 不再为 1），同一消息不会重复生成
        bizDataBill.set("datastatus", "2");
        bizDataBill.set("ischange", "1");
        // Records, entries and the bill are written in one transaction: a runtime failure marks it
        // for rollback and is rethrown, so the records are not kept without the matching entry and
        // bill updates.
        TXHandle txHandle = TX.required();
        try {
            HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.save(bizDatas.toArray(new DynamicObject[0]));
            HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.update(billEntries);
            HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.update(new DynamicObject[]{bizDataBill});
        } catch (RuntimeException e) {
            txHandle.markRollback();
            throw e;
        } finally {
            // The handle is closed on every path, including after the rethrow.
            txHandle.close();
        }
    }

    /**
     * 将申请单的薪酬福利数据推送至工资核算
     *
     * @param applyNo    申请单号
     * @param bizDataIds 薪酬福利数据ID
     */
    public static void intervalTransSalary(String applyNo, List<Object> bizDataIds) {
        // A null or empty ID list returns before any query or remote call.
        if (bizDataIds == null || bizDataIds.isEmpty()) {
            return;
        }
        // The applyno filter drops any passed ID that belongs to another application number, and
        // nothing is sent if no record remains.
        DynamicObject[] bizDatas = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query(
                "id,bizdatacode,applyno,bizitem,value,empposorgrel,calperiod,effectivedate,expirydate,bizitemgroup.modeltype",
                new QFilter[]{new QFilter("id", "in", bizDataIds), new QFilter("applyno", "=", applyNo)});
        if (bizDatas.length == 0) {
            return;
        }
        List<Map<String, Object>> rows = new ArrayList<>(bizDatas.length);
        // Each record becomes a flat row of IDs, dates and the item group's model type, and all
        // rows are sent under the single key data.
        for (DynamicObject bizData : bizDatas) {
            Map<String, Object> row = new HashMap<>(16);
            row.put("bizdatacode", bizData.getString("bizdatacode"));
            row.put("bizitemid", bizData.getLong("bizitem.id"));
            row.put("value", bizData.getString("value"));
            row.put("empposorgrelid", bizData.getLong("empposorgrel.id"));
            row.put("calperiodid", bizData.getLong("calperiod.id"));
            row.put("effectivedate", bizData.getDate("effectivedate"));
            row.put("expirydate", bizData.getDate("expirydate"));
            row.put("modeltype", bizData.getString("bizitemgroup.modeltype"));
            rows.add(row);
        }
        Map<String, Object> params = new HashMap<>(1);
        params.put("data", rows);
        // One call carries the whole batch and its outcome is applied to every record in it, so
        // records cannot succeed or fail one by one.
        Map<String, Object> result = HPDIServiceUtils.synBizData(params);
        // 核算返回空结果视为推送失败
        boolean success = MapUtils.getBooleanValue(result, "success");
        String status = success ? BizDataStatusEnum.PUSHED_SALARY.getCode() : BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode();
        // On failure the accounting message is kept, with a localized text as fallback when the
        // result has none; on success errormsg is set to null.
        String errorMsg = success ? null : MapUtils.getString(result, "message",
                ResManager.loadKDString("工资核算未返回推送结果。", "BizDataHelper_0", "swc-hpdi-business"));
        Table<String, String, DynamicObject> statusTable = HashBasedTable.create();
        for (DynamicObject bizData : bizDatas) {
            bizData.set("bizdatastatus", status);
            bizData.set("errormsg", errorMsg);
            // Records without an identification code are still updated but stay out of the table,
            // so no bill entry is changed for them.
            if (SWCStringUtils.isNotEmpty(bizData.getString("bizdatacode"))) {
                statusTable.put(bizData.getString("bizdatacode"), applyNo, bizData);
            }
        }
        HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.update(bizDatas);
        // The records are saved first, then the entry statuses are copied over, and the bill
        // summaries are refreshed last.
        BizDataBillEntryHelper.updateTransSalaryStatus(statusTable);
        // 刷新申请单对应数据单的工资核算状态汇总
        List<Long> billIds = new ArrayList<>(1);
        // Every bill carrying this number is refreshed; if none is found, no refresh runs.
        for (DynamicObject bill : HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id", new QFilter[]{new QFilter("billno", "=", applyNo)})) {
            billIds.add(bill.getLong("id"));
        }
        if (!billIds.isEmpty()) {
            BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(billIds);
        }
    }

    /**
     * 获取数据单业务项目组中的业务项目
     *
     * @param queryMap           查询数据，含 bizitemgroup
     * @param bizDataBillEntries 数据单条目
     * @return 业务项目ID -> 业务项目组分录
     */
    public static Map<Long, DynamicObject> getBizItemFormBizItemGroup(Map<String, Object> queryMap,
            List<DynamicObject> bizDataBillEntries) {
        Map<Long, DynamicObject> bizItemMap = new HashMap<>(16);
        // A missing map, a missing group or a group with ID 0 yields an empty map, never null.
        DynamicObject itemGroup = queryMap == null ? null : (DynamicObject) queryMap.get("bizitemgroup");
        if (itemGroup == null || itemGroup.getLong("id") == 0L) {
            return bizItemMap;
        }
        // 重新加载业务项目组，取其分录中的业务项目
        DynamicObject bizItemGroup = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOne(itemGroup.getPkValue());
        // A group that can no longer be loaded also yields an empty map.
        if (bizItemGroup == null) {
            return bizItemMap;
        }
        for (DynamicObject groupEntry : bizItemGroup.getDynamicObjectCollection("entryentity")) {
            // putIfAbsent keeps the first entry when an item appears twice in the group; for
            // example, item 7 in rows 1 and 3 maps to row 1.
            bizItemMap.putIfAbsent(groupEntry.getLong("bizitem.id"), groupEntry);
        }
        return bizItemMap;
    }
}
