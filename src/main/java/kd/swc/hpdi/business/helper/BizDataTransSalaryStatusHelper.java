/*
 * Recomputes the summary payroll-calculation status of benefit data bills whose ischange flag is
 * "1", using the statuses of each bill's entries. refreshBizDataBillTransStatus loads the flagged
 * bills, optionally limited to the given ids, and splits them into batches of 500. For each batch,
 * it computes every bill's status in memory and then saves the whole batch with one update call.
 * summaryTransSalaryStatus maps a single distinct entry status through statusMap to an "all"
 * status, and chooses a "partial" status by priority when entry statuses differ. It also resets
 * ischange to "0" on each computed bill.
 */
package kd.swc.hpdi.business.helper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.xdb.hint.HintCondition;
import kd.bos.xdb.hint.ShardingHintContext;
import kd.bos.xdb.sharding.sql.FilterType;
import kd.swc.hpdi.common.constants.BizDataTransSalaryStatusEnum;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCArrayUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 刷新薪酬福利数据单的工资核算状态汇总业务处理类
 *
 */
public class BizDataTransSalaryStatusHelper {
    private static final Log logger = LogFactory.getLog(BizDataTransSalaryStatusHelper.class);
    /**
     * Maps an entry status code to the bill status that means every entry has that status. It is
     * filled only in the static block and is read only when all non-empty entry statuses are the
     * same.
     */
    private static Map<String, String> statusMap = new HashMap<>(16);

    static {
        // 所有待推送薪酬 -》所有待推送
        statusMap.put(BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode(), BizDataTransSalaryStatusEnum.ALL_TO_BE_PUSH.getCode());
        // 所有已传入 -》 所有已推送核算
        statusMap.put(BizDataStatusEnum.PUSHED_SALARY.getCode(), BizDataTransSalaryStatusEnum.ALL_PUSHED.getCode());
        // 所有已传入失败 -》 所有传入失败
        statusMap.put(BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode(), BizDataTransSalaryStatusEnum.ALL_PUSHED_FAIL.getCode());
        // 所有已作废 -》 所有已作废
        statusMap.put(BizDataStatusEnum.DISABLED.getCode(), BizDataTransSalaryStatusEnum.ALL_ABANDON.getCode());
        // 所有工资核算已驳回 -》 所有工资核算已驳回
        statusMap.put(BizDataStatusEnum.SALARY_REJECT.getCode(), BizDataTransSalaryStatusEnum.ALL_HSAS_REJECT.getCode());
        // 所有已撤回 -》 所有已撤回
        statusMap.put(BizDataStatusEnum.WITHDRAWN.getCode(), BizDataTransSalaryStatusEnum.ALL_ROLLBACK.getCode());
        // 所有工资核算已作废 -》 所有核算已作废
        statusMap.put(BizDataStatusEnum.HSAS_DISABLED.getCode(), BizDataTransSalaryStatusEnum.ALL_HSAS_ABANDON.getCode());
    }

    /**
     * 刷新薪酬福利数据单工资核算状态
     *
     * @param bizDataBillIdList 如果值为空，则更新状态为已改变的全部薪酬福利数据单；如果值不为空，则只更新其中状态已改变的指定薪酬福利数据单
     */
    public static void refreshBizDataBillTransStatus(List<Long> bizDataBillIdList) {
        DynamicObject[] bizDataBillArr = getStatusHasChangedBills(bizDataBillIdList);
        if (SWCArrayUtils.isEmpty(bizDataBillArr)) {
            logger.info("No bizDataBill to be refreshed!");
            return;
        }
        logger.info("Number of bizDataBill to be refreshed is : {}", bizDataBillArr.length);
        List<DynamicObject> bizDataBills = new ArrayList<>(Arrays.asList(bizDataBillArr));
        // Example: 1,203 flagged bills give three batches of 500, 500 and 203, and each batch is
        // saved by its own update call.
        List<List<DynamicObject>> partitionList = Lists.partition(bizDataBills, 500);
        for (List<DynamicObject> subList : partitionList) {
            updateBizDataBillTransStatus(subList);
        }
    }

    /**
     * 根据薪酬福利数据的条目状态，汇总更新薪酬福利数据单的工资核算状态
     *
     * @param bizDataBills 薪酬福利数据单集合
     */
    private static void updateBizDataBillTransStatus(List<DynamicObject> bizDataBills) {
        for (DynamicObject bizDataBill : bizDataBills) {
            summaryTransSalaryStatus(bizDataBill);
        }
        // The save runs only after every bill in the batch has had its fields set. Bills that
        // returned early are still passed to update with their loaded values unchanged.
        HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.update(bizDataBills.toArray(new DynamicObject[0]));
    }

    /**
     * 动态计算薪酬福利数据单的工资核算状态
     *
     * @param bizDataBill 动态对象实体
     */
    private static void summaryTransSalaryStatus(DynamicObject bizDataBill) {
        if (SWCObjectUtils.isEmpty(bizDataBill)) {
            return;
        }
        DynamicObject[] bizDataBillEntArr = null;
        QFilter filter = new QFilter("bizdatabillid", "=", bizDataBill.getLong("id"));
        // The sharding hint routes the entry query by fid equal to the bill id. Try-with-resources
        // closes the context right after the query, so the hint does not reach later queries.
        try (ShardingHintContext ctx = ShardingHintContext.createAndSet("t_hpdi_bizdatabillent", new HintCondition[] {new HintCondition("fid", FilterType.eq, bizDataBill.getLong("id"))})) {
            bizDataBillEntArr = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("enttranssalarystatus", new QFilter[] {filter});
        }
        if (SWCArrayUtils.isEmpty(bizDataBillEntArr)) {
            // A bill with no entries keeps its status and its ischange value of "1", so the next
            // refresh selects it again.
            return;
        }
        // statusSet用于收集条目工资核算状态的去重集合，判断是否所有条目的状态都一致
        Set<String> statusSet = new HashSet<>(16);
        // transSalaryStatus工资核算状态码， 值类型为 BizDataTransSalaryStatusEnum
        String transSalaryStatus = null;
        for (DynamicObject ent : bizDataBillEntArr) {
            String entStatus = ent.getString("enttranssalarystatus");
            // Empty entry statuses are skipped, so they neither count as a distinct state nor stop
            // a single-status result.
            if (!SWCStringUtils.isEmpty(entStatus)) {
                statusSet.add(entStatus);
                // The check runs after each add, so the to-be-pushed code can appear first or
                // later. Example: entries [PUSHED_SALARY, TO_BE_PUSH_SALARY] reach set size 2 on
                // the second entry, and the loop stops with partial to-be-pushed whatever the
                // remaining entries hold.
                if (statusSet.size() > 1 && statusSet.contains(BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode())) {
                    // statusSet集合大于1且包含待推送薪酬，将工资核算更新为部分待推送
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_TO_BE_PUSH.getCode();
                    break;
                }
            }
        }
        // If every entry status is empty, nothing is set and ischange stays "1".
        if (statusSet.isEmpty()) {
            return;
        }
        // When statuses are mixed, the first match in the chain below wins. Example:
        // {PUSHED_SALARY, WITHDRAWN, DISABLED} has neither a failure nor a rejection, so WITHDRAWN
        // gives SUB_ROLLBACK.
        if (SWCStringUtils.isEmpty(transSalaryStatus)) {
            boolean onlyOneState = 1 == statusSet.size();
            if (onlyOneState) {
                // statusSet集合只有一个元素时，取该唯一元素对应的汇总状态
                transSalaryStatus = statusMap.get(statusSet.iterator().next());
            } else {
                // statusSet集合有多个状态时，按优先级判定：传入失败 > 核算驳回 > 撤回 > 作废 > 核算作废
                // 已传入失败
                if (statusSet.contains(BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode())) {
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_PUSHED_FAIL.getCode();
                }
                // 工资核算已驳回
                else if (statusSet.contains(BizDataStatusEnum.SALARY_REJECT.getCode())) {
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_HSAS_REJECT.getCode();
                }
                // 已撤回
                else if (statusSet.contains(BizDataStatusEnum.WITHDRAWN.getCode())) {
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_ROLLBACK.getCode();
                }
                // 已作废
                else if (statusSet.contains(BizDataStatusEnum.DISABLED.getCode())) {
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_ABANDON.getCode();
                }
                // 工资核算已作废
                else if (statusSet.contains(BizDataStatusEnum.HSAS_DISABLED.getCode())) {
                    transSalaryStatus = BizDataTransSalaryStatusEnum.SUB_HSAS_ABANDON.getCode();
                }
            }
        }
        logger.info("...{} transSalaryStatus is : {}", bizDataBill.getString("billno"), transSalaryStatus);
        bizDataBill.set("transsalarystatus", transSalaryStatus);
        // Clearing the flag keeps this bill out of the ischange "1" filter on later refreshes
        // until the flag is set again.
        bizDataBill.set("ischange", "0");
    }

    /**
     * 获取需要更新状态的薪酬福利数据单
     *
     * @param bizDataBillIdList 薪酬福利数据单id集合，为空时不限制id
     * @return 状态已改变的薪酬福利数据单
     */
    private static DynamicObject[] getStatusHasChangedBills(List<Long> bizDataBillIdList) {
        // 过滤状态已改变的数据
        QFilter filter = new QFilter("ischange", "=", "1");
        // A null or empty list applies no id limit, so every flagged bill is refreshed.
        if (!CollectionUtils.isEmpty(bizDataBillIdList)) {
            // 过滤出为id集合中存在的数据
            filter.and("id", "in", bizDataBillIdList);
        }
        // Only these fields are loaded; the update call writes back the transsalarystatus and
        // ischange values set on them.
        return HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.query("id, billno, transsalarystatus, ischange", new QFilter[] {filter});
    }
}
