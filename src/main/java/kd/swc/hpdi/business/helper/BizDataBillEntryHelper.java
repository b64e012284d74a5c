/*
 * Maintains salary and welfare data bill entries. It copies payroll accounting statuses from a
 * status table onto the matching entries and flags their bills as changed, backfills the entry
 * count on bills that lack one, looks up an item group's data-object rule, and tells whether a
 * bill page uses the horizontal item-group model. Every method reads and writes through the shared
 * HPDIDataServiceHelper instances and keeps no state of its own.
 */
package kd.swc.hpdi.business.helper;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

/**
 * 薪酬福利数据单条目业务处理类
 */
public class BizDataBillEntryHelper {

    private BizDataBillEntryHelper() {
    }

    /**
     * 按业务数据识别号和申请单号更新条目的工资核算状态和错误信息
     *
     * @param statusTable 业务数据识别号 -> 申请单号 -> 状态数据
     */
    public static void updateTransSalaryStatus(Table<String, String, DynamicObject> statusTable) {
        // A null or empty table returns before any query, so no IN filter is built without values.
        if (statusTable == null || statusTable.isEmpty()) {
            return;
        }
        // 申请单号即数据单编号
        Map<Long, DynamicObject> billMap = new HashMap<>(16);
        // Bills are selected by the table's column keys, the application numbers, and indexed by
        // ID so that each entry can find its bill number.
        for (DynamicObject bill : HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id,billno,ischange",
                new QFilter[]{new QFilter("billno", "in", statusTable.columnKeySet())})) {
            billMap.put(bill.getLong("id"), bill);
        }
        if (billMap.isEmpty()) {
            return;
        }
        // Entries are narrowed by code and by bill ID separately, so a code can still come back on
        // a bill it was not reported for; the pair lookup below drops those entries.
        DynamicObject[] billEntries = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query(
                "id,bizdatabillid,bizdatacode,enttranssalarystatus,errormsg",
                new QFilter[]{new QFilter("bizdatacode", "in", statusTable.rowKeySet()),
                        new QFilter("bizdatabillid", "in", billMap.keySet())});
        List<DynamicObject> changedEntries = new ArrayList<>(billEntries.length);
        Map<Long, DynamicObject> changedBills = new HashMap<>(16);
        for (DynamicObject billEntry : billEntries) {
            DynamicObject bill = billMap.get(billEntry.getLong("bizdatabillid"));
            // The status is looked up by the pair (entry code, bill number); for example, a table
            // cell (B1, AP1) matches only an entry with code B1 on bill AP1, and B1 on bill AP2 is
            // skipped unless (B1, AP2) is also present.
            DynamicObject status = statusTable.get(billEntry.getString("bizdatacode"), bill.getString("billno"));
            if (status == null) {
                continue;
            }
            billEntry.set("enttranssalarystatus", status.getString("bizdatastatus"));
            billEntry.set("errormsg", status.getString("errormsg"));
            changedEntries.add(billEntry);
            // 条目状态已变化，数据单待刷新工资核算状态汇总
            bill.set("ischange", "1");
            // Changed bills are keyed by ID, so a bill with several updated entries is written
            // only once.
            changedBills.put(bill.getLong("id"), bill);
        }
        if (changedEntries.isEmpty()) {
            return;
        }
        // Entries and bills are written in two separate update calls, and no transaction is opened
        // here.
        HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.update(changedEntries.toArray(new DynamicObject[0]));
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.update(changedBills.values().toArray(new DynamicObject[0]));
    }

    /**
     * 修复历史数据单的明细详情数据
     */
    public static void bizDataBillDetailUpdateForOldData() {
        // 历史数据单缺少汇总的数据条数
        QFilter countFilter = new QFilter("bizdatacount", "=", 0).or(new QFilter("bizdatacount", "is null", null));
        // Only bills whose count is zero or null are loaded, so running the repair again leaves
        // bills that already have a count alone.
        DynamicObject[] bills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id,bizdatacount", new QFilter[]{countFilter});
        if (bills.length == 0) {
            return;
        }
        List<Long> billIds = new ArrayList<>(bills.length);
        for (DynamicObject bill : bills) {
            billIds.add(bill.getLong("id"));
        }
        Map<Long, Integer> countMap = new HashMap<>(16);
        for (DynamicObject billEntry : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("id,bizdatabillid",
                new QFilter[]{new QFilter("bizdatabillid", "in", billIds)})) {
            // Counts entries per bill ID; for example, three entries with bizdatabillid 10 give
            // countMap {10=3}.
            countMap.merge(billEntry.getLong("bizdatabillid"), 1, Integer::sum);
        }
        List<DynamicObject> changedBills = new ArrayList<>(countMap.size());
        for (DynamicObject bill : bills) {
            Integer count = countMap.get(bill.getLong("id"));
            // Bills without any entries keep their zero or null count, so the next run selects
            // them again.
            if (count != null) {
                bill.set("bizdatacount", count);
                changedBills.add(bill);
            }
        }
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.update(changedBills.toArray(new DynamicObject[0]));
    }

    /**
     * 获取业务项目组的业务数据对象规则
     *
     * @param itemGroup 业务项目组
     * @return 业务数据对象规则
     */
    public static DynamicObject getBizDataObjRuleByItemGroup(DynamicObject itemGroup) {
        // A null item group returns null without a query.
        if (itemGroup == null) {
            return null;
        }
        // The rule is matched on the group's ID, so only the id of the passed group is read.
        return HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER.queryOne("id,matchrule,bizitemgroup",
                new QFilter[]{new QFilter("bizitemgroup", "=", itemGroup.getLong("id"))});
    }

    /**
     * 数据单是否为横表
     *
     * @param formView 数据单页面
     * @return 是否横表
     */
    public static boolean isHorizontalTable(IFormView formView) {
        // Reads the item group from the page's data model; a bill without an item group counts as
        // not horizontal.
        DynamicObject bizItemGroup = formView.getModel().getDataEntity().getDynamicObject("bizitemgroup");
        // 业务项目组的模型类型：1 垂直（纵表），2 水平（横表）
        return bizItemGroup != null && "2".equals(bizItemGroup.getString("modeltype"));
    }
}
