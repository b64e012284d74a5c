/*
 * Fills the multi-select field mulbizitem on bill records that still lack it, copying the business
 * items listed in each record's bizitemgroup entry rows. execute makes one pass: it queries
 * unfilled records, adds one mulbizitem row per group item, saves them all, then, once a run finds
 * fewer than 10000 records, disables the scheduled job and schedule. Each run handles at most 10000
 * records. Memory use is logged before and after each step.
 */
package kd.swc.hpdi.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 修补多业务项组录入方式前的历史数据，批量处理
 */
public class BizDataBillMulBizDataUpdateTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(BizDataBillMulBizDataUpdateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 更新数据
        this.updateBizDataBillMulBizData();
    }

    /**
     * 迁移旧数据 到薪酬福利审批单明细新增的多业务项字段 mulbizitem
     */
    private void updateBizDataBillMulBizData() {
        // 只看处理前多少条的数据，不然审批单明细过多 这里直接 一批一批处理
        // 处理过的会很快过滤掉
        this.logUsedMemory("updateBizDataBillMulBizData query before ");
        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        // The "is null" filter picks records with no mulbizitem rows yet, so records filled
        // earlier drop out of later queries. The 10000 argument caps the batch, as the comment
        // above says.
        DynamicObject[] objs = helper.query("id, bizitemgroup.id, bizitemgroup.bizitem.id, mulbizitem"
                , new QFilter[]{new QFilter("mulbizitem.id", "is null", "")}
                , null
                , 10000);
        this.logUsedMemory("updateBizDataBillMulBizData query after ");
        LOGGER.info("updateBizDataBillMulBizData query after objs.length: " + objs.length);
        for (int i = 0; i < objs.length; i++) {
            // 处理多业务项的历史数据
            DynamicObject bizItemGroup = objs[i].getDynamicObject("bizitemgroup");
            // Records with no group or an empty group entry list are left unchanged but are still
            // passed to save below.
            if (bizItemGroup != null) {
                DynamicObjectCollection bizItemColl = bizItemGroup.getDynamicObjectCollection("entryentity");
                if (!CollectionUtils.isEmpty(bizItemColl)) {
                    MulBasedataDynamicObjectCollection mulBizItemColl =
                            (MulBasedataDynamicObjectCollection) objs[i].getDynamicObjectCollection("mulbizitem");
                    for (DynamicObject bizItem : bizItemColl) {
                        // addNew appends a row to the record's own collection, so a group with
                        // three items yields three mulbizitem rows pointing at those item ids.
                        DynamicObject bizItemNew = mulBizItemColl.addNew();
                        bizItemNew.set("fbasedataid_id", bizItem.get("bizitem.id"));
                    }
                    objs[i].set("mulbizitem",mulBizItemColl);
                }
            }
        }
        this.logUsedMemory("updateBizDataBillMulBizData for after ");
        // All fetched records are saved in one call, including the ones left unchanged.
        helper.save(objs);
        this.logUsedMemory("updateBizDataBillMulBizData save after ");
        // A full batch may leave records unfilled, so the task stays scheduled for the next batch.
        if (objs.length >= 10000) {
            return;
        }
        // 禁用任务
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        // Both the job and the schedule are disabled, so no later trigger starts this task again.
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }

    /**
     * 记录内存使用情况 MB
     *
     * @param preMsg 前缀
     */
    private void logUsedMemory(String preMsg) {
        Runtime runtime = Runtime.getRuntime();
        long freeMemory = runtime.freeMemory(); // 获取JVM空闲内存
        long totalMemory = runtime.totalMemory(); // 获取JVM总内存
        // Used memory is total heap minus free heap; with 512 MB total and 200 MB free this logs
        // 312.0.
        long usedMemory = totalMemory - freeMemory; // 计算JVM已用内存
        LOGGER.info("{} Used Memory (MB): {}", preMsg,
                usedMemory / 1024.0 / 1024.0);
    }
}
