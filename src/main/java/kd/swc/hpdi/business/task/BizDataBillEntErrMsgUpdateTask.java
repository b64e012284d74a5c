/*
 * Copies error messages from business data records onto bill entry rows that share the same
 * bizdatacode. execute times and logs the run, calls doUpdate, and disables its schedule task only
 * when doUpdate returns; an exception is logged and rethrown, so the task stays enabled. doUpdate
 * streams matching business data through a DataSet and buffers code-to-message pairs in a map.
 * Each full map goes to updateBillentByErrMsgMap, which loads the entries by code, sets their
 * errormsg and saves them. A failing batch is logged and counted as zero, so later batches still
 * run, and the task is then left enabled for another run.
 */
package kd.swc.hpdi.business.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.business.util.HPDITaskUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 修复 薪酬福利审批单明细 中已生成业务数据但未生成回传记录的错误信息
 * <p>
 * 处理逻辑：
 * 1. 查询业务数据：bizdatacode, errormsg
 * 2. 构建映射：KEY-业务数据code，VALUE-异常信息
 * 3. 查询薪酬福利明细：bizdatacode
 * 4. 更新薪酬福利明细：errormsg
 */
public class BizDataBillEntErrMsgUpdateTask extends AbstractTask {


    private static final Log LOGGER  =LogFactory.getLog(BizDataBillEntErrMsgUpdateTask.class);


    /**
     * 每批次处理数量
     */
    private static final int  BATCH_SIZE = 10000;

    /**
     * 未生成业务数据的状态
     */
    private static final String[] TRANS_SALARY_FAIL_STATUS = {"1","2","3"};

    /**
     * 是否有批次更新失败
     */
    private boolean batchFailed = false;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        long startTime = System.currentTimeMillis();
        LOGGER.info("BizDataBillEntErrMsgUpdateTask start execution!");
        try {
            // The count is the number of entry rows written, not the number of distinct codes
            // read.
            int totalUpdated = doUpdate();
            LOGGER.info("BizDataBillEntErrMsgUpdateTask execute finish. totalUpdated={}, spend time: {}ms",
                    totalUpdated, System.currentTimeMillis() - startTime);
            if (batchFailed) {
                return;
            }
            LOGGER.info("BizDataBillEntErrMsgUpdateTask: execution done, disable schedule task.");
            HPDITaskUtils.disableTask(this.taskId);
        } catch (Exception e) {
            LOGGER.error("BizDataBillEntErrMsgUpdateTask execute error", e);
            throw e;
        }
    }


    /**
     *             1. 查询业务数据：bizdatacode, errormsg
     *             2. 构建映射：KEY-业务数据code，VALUE-异常信息
     *             3. 查询薪酬福利明细：bizdatacode
     *             4. 更新薪酬福利明细：errormsg
     * @return 更新总条数
     */
    private int doUpdate() {
        // The query drops messages equal to a single space; null or empty codes and messages are
        // skipped again in the loop below.
        QFilter errMsgFilter = new QFilter("errormsg", "!=", " ");
        // Leaves out business data whose bizdatastatus is one of TRANS_SALARY_FAIL_STATUS.
        QFilter entTransFilter = new QFilter("bizdatastatus", "not in", TRANS_SALARY_FAIL_STATUS);
        int totalUpdated = 0;
        int batchIndex = 0;
        SWCDataServiceHelper bizdataHelper = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;
        SWCDataServiceHelper billEntHelper = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER;
        try (DataSet dataSet = bizdataHelper.queryDataSet("BizDataBillEntErrMsgUpdateTask_query",
                "bizdatacode,errormsg", new QFilter[]{errMsgFilter,entTransFilter})) {
            // A capacity of 20000 keeps a full batch of 10000 keys under the default 0.75 load
            // threshold (15000), so the map never resizes while filling.
            Map<String, String> errMsgMap = new HashMap<>(BATCH_SIZE * 2);
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String code = row.getString("bizdatacode");
                String errMsg = row.getString("errormsg");
                if (!StringUtils.isEmpty(code) && !StringUtils.isEmpty(errMsg)) {
                    // A code repeated within one batch keeps its last message. A code that shows
                    // up in two batches is written twice, and the later message wins.
                    errMsgMap.put(code, errMsg);
                }
                // The map is flushed once it holds 10000 distinct codes and is then cleared and
                // reused for the next batch.
                if (errMsgMap.size() >= BATCH_SIZE) {
                    batchIndex++;
                    totalUpdated += updateBillentByErrMsgMap(billEntHelper, errMsgMap, batchIndex);
                    errMsgMap.clear();
                }
            }
            // 处理剩余不足 BATCH_SIZE 的数据
            if (!errMsgMap.isEmpty()) {
                // The leftover batch gets the next index, so log lines number batches
                // consecutively.
                batchIndex++;
                totalUpdated += updateBillentByErrMsgMap(billEntHelper, errMsgMap, batchIndex);
            }
        }
        // Zero also results when every batch failed, because a failed batch returns 0.
        if (totalUpdated == 0) {
            LOGGER.info("BizDataBillEntErrMsgUpdateTask: no data to update.");
        }
        return totalUpdated;
    }

    /**
     * 方法一：根据错误信息Map更新薪酬福利明细
     */
    private int updateBillentByErrMsgMap(SWCDataServiceHelper billEntHelper, Map<String, String> errMsgMap,
                                         int batchIndex) {
        try {
            // The IN filter covers this batch's codes only, at most BATCH_SIZE values.
            QFilter codeFilter = new QFilter("bizdatacode", "in", new HashSet<>(errMsgMap.keySet()));
            // Several entries may share one code. Each gets the same message, so the returned
            // count can exceed or fall short of the map size.
            DynamicObject[] entArr = billEntHelper.query("id,bizdatacode,errormsg", new QFilter[]{codeFilter});
            if (entArr == null || entArr.length == 0) {
                LOGGER.info("BizDataBillEntErrMsgUpdateTask: batch {}, no billent to update.", batchIndex);
                return 0;
            }
            for (DynamicObject ent : entArr) {
                String code = ent.getString("bizdatacode");
                // Every queried entry matched a key of the map, so the lookup finds a message.
                ent.set("errormsg", errMsgMap.get(code));
            }
            billEntHelper.update(entArr);
            LOGGER.info("BizDataBillEntErrMsgUpdateTask: batch {}, errMsgMapSize={}, updated={}",
                    batchIndex, errMsgMap.size(), entArr.length);
            return entArr.length;
        } catch (Exception e) {
            // The exception is swallowed after logging, so doUpdate goes on with the next batch, and
            // the task is not disabled.
            batchFailed = true;
            LOGGER.error("BizDataBillEntErrMsgUpdateTask: batch {} update failed, skip and continue.", batchIndex, e);
            return 0;
        }
    }


}
