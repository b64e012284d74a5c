/*
 * Migrates the transfer-to-payslip status and error message of submitted business data rows into
 * the matching bill entries as a one-time, resumable upgrade, and then disables its own schedule.
 * The upgrade reads t_hpdi_bizdata rows whose fid is above a saved checkpoint, in ascending fid
 * order, and buffers them into lists of BATCH_SIZE. Each full list goes to
 * batchUpdateBizDataBillEnt, which keys the values by business data code and apply number before
 * updating. Progress is kept in an hsas_upgraderecord row holding lastdataid and issuccess.
 * queryCount is shared state: the batch method increments it, and the read loop uses it to decide
 * when to save a checkpoint and then resets it.
 */
package kd.swc.hpdi.business.task;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.business.util.HPDITaskUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 要素传工资单状态同步升级任务
 */
public class BizDataTransSalaryStatusTask extends AbstractTask {

    private static final Log logger = LogFactory.getLog(BizDataTransSalaryStatusTask.class);

    /**
     * 任务升级唯一标识(用于判断任务是否已经升级)
     */
    private static final String UPGRADE_NUMBER = "task_bizdatatranssalarystatusupgrade";

    /**
     * SQL查询语句
     */
    private static final String SQL = "select fid ,fbizdatacode ,fbizdatastatus ,fapplyno, ferrormsg from t_hpdi_bizdata where fid > ? and fsubmission = '1' order by fid asc";

    /**
     * 查询语句key
     */
    private static final String ALGO_KEY = "BizDataTransSalaryStatusTask.queryBizDataSQl";

    /**
     * 查询和更新数据批次大小
     */
    private static final int BATCH_SIZE = 5000;

    /**批次执行计数器*/
    private int queryCount = 0;

    /**升级任务记录帮助类*/
    private SWCDataServiceHelper upgradeHelper = new SWCDataServiceHelper("hsas_upgraderecord");

    /**要素数据中心帮助类*/
    private SWCDataServiceHelper bizdataHelper = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        logger.info("... BizDataSyncTask start execution!");
        upgradeBizDataBillEntStatus();
        // Reached only when the upgrade returns normally, including the early return for an
        // already finished record; a thrown KDBizException skips it and leaves the task scheduled
        // for another run.
        HPDITaskUtils.disableTask(taskId);
    }

    /**
     * 从数据要素表中分批查询已提交的数据，按要素编码和申请单号更新对应的传工资单状态
     */
    private void upgradeBizDataBillEntStatus() {

        // 1.查询升级任务是否已经跑过了
        QFilter filter = new QFilter("number", "=", UPGRADE_NUMBER);
        // A record with issuccess true means a complete run already happened. A record with
        // issuccess false carries the fid where an earlier partial run stopped, and the query
        // resumes after that fid.
        DynamicObject upgradeRecord = upgradeHelper.queryOne(
                "id, number, issuccess, lastdataid, upgradetime", new QFilter[] {filter});
        if (!SWCObjectUtils.isEmpty(upgradeRecord) && upgradeRecord.getBoolean("issuccess")) {
            logger.info("BizData had been upgrade! Upgrade number: {}", UPGRADE_NUMBER);
            return;
        }

        // 2.记录上一次开始执行的位置,如果没有执行过升级任务那么从0开始执行
        Long lastDataId = SWCObjectUtils.isEmpty(upgradeRecord) ? 0L : upgradeRecord.getLong("lastdataid");

        // 3.初始化待处理数据参数
        List<Map<String, Object>> waitDealList = new ArrayList<>(BATCH_SIZE);
        DataSet dataSet = getDbConnection(SQL, lastDataId);
        try {
            // Rows are read only while the buffer has room. When the buffer holds BATCH_SIZE rows
            // and another row exists, that iteration flushes instead of reading, and the pending
            // row is read on the next iteration. A buffer that fills exactly on the last row is
            // flushed after the loop.
            while (dataSet.hasNext()) {
                if (waitDealList.size() < BATCH_SIZE) {
                    Row row = dataSet.next();
                    Map<String, Object> resultMap = new HashMap<>(16);
                    resultMap.put("fid", row.getLong("fid"));
                    resultMap.put("fbizdatacode", row.getString("fbizdatacode"));
                    resultMap.put("fbizdatastatus", row.getString("fbizdatastatus"));
                    resultMap.put("fapplyno", row.getString("fapplyno"));
                    resultMap.put("ferrormsg", row.getString("ferrormsg"));

                    waitDealList.add(resultMap);
                    continue;
                }

                // The checkpoint is the highest fid in the batch because the SQL orders by fid
                // ascending, so resuming with fid > lastDataId skips only rows that were already
                // processed.
                lastDataId = MapUtils.getLong(waitDealList.get(waitDealList.size() - 1), "fid");
                batchUpdateBizDataBillEnt(waitDealList);
                // 每执行1000批保存一次升级进度
                if(queryCount >= 1000) {
                    // With 1000 batches of 5000 rows, a checkpoint is written about every
                    // 5,000,000 rows. The data set is then reopened from that fid, so a later
                    // failure repeats at most the batches processed since the last checkpoint.
                    upgradeRecord = saveUpgradeRecord(upgradeRecord, Boolean.FALSE, lastDataId);

                    queryCount = 0;
                    // 关闭当前数据集
                    dataSet.close();

                    // 从最后处理的位置重新查询
                    dataSet = getDbConnection(SQL, lastDataId);
                }
            }

            if (!CollectionUtils.isEmpty(waitDealList)) {
                // When no rows were buffered since the last flush, lastDataId keeps the previous
                // checkpoint or its starting value, for example 0 on a first run over no matching
                // rows, and that value is stored with issuccess true.
                lastDataId = MapUtils.getLong(waitDealList.get(waitDealList.size() - 1), "fid");
            }
            // Handles the final partial batch; an empty list returns without any update.
            batchUpdateBizDataBillEnt(waitDealList);
            queryCount = 0;
            saveUpgradeRecord(upgradeRecord, Boolean.TRUE, lastDataId);
        } catch (Exception exp) {
            logger.error("upgradeBizDataBillEntStatus execute error: ", exp);
            // Any failure is logged and rethrown with an empty error code. The finally block
            // closes whichever data set is current, including one reopened inside the loop.
            throw new KDBizException(exp, new ErrorCode("", exp.getMessage()));
        } finally {
            dataSet.close();
        }
    }

    /**
     * 根据数据要素编码和申请单号，更新对应的状态、异常信息
     *
     * @param waitDealList 待处理列表
     */
    private void batchUpdateBizDataBillEnt(List<Map<String, Object>> waitDealList) {

        if (CollectionUtils.isEmpty(waitDealList)) {
            return;
        }

        // 数据要素编码 -> 申请单单号 -> 行数据
        Table<String, String, DynamicObject> statusTable = HashBasedTable.create();
        // Rows with an empty code or apply number are dropped, but they still count toward the
        // batch size. When two rows share a code and apply number, the later row, which has the
        // higher fid, overwrites the earlier one in the table.
        for (Map<String, Object> row : waitDealList) {
            String bizDataCode = MapUtils.getString(row, "fbizdatacode");
            String billNo = MapUtils.getString(row, "fapplyno");
            if (SWCStringUtils.isEmpty(bizDataCode) || SWCStringUtils.isEmpty(billNo)) {
                continue;
            }

            // The empty object only carries bizdatastatus and errormsg as values for the update
            // and is not saved here.
            DynamicObject status = bizdataHelper.generateEmptyDynamicObject();
            status.set("bizdatastatus", MapUtils.getString(row, "fbizdatastatus"));
            status.set("errormsg", MapUtils.getString(row, "ferrormsg"));

            statusTable.put(bizDataCode, billNo, status);
        }

        BizDataBillEntryHelper.updateTransSalaryStatus(statusTable);
        // Clearing the caller's list empties the buffer for the next batch, and the counter
        // increment sets the checkpoint interval in the read loop.
        waitDealList.clear();
        queryCount++;
    }

    /**
     * Builds a new record with UPGRADE_NUMBER when none is passed, then stores the success flag,
     * the checkpoint fid and the current time, and returns the saved record.
     */
    private DynamicObject saveUpgradeRecord(DynamicObject upgradeRecord, Boolean isSuccess, Long lastDataId) {

        logger.info("... saveUpgradeRecord.lastDataId is: {}", lastDataId);
        if (SWCObjectUtils.isEmpty(upgradeRecord)) {
            upgradeRecord = upgradeHelper.generateEmptyDynamicObject();
            upgradeRecord.set("number", UPGRADE_NUMBER);
        }

        upgradeRecord.set("issuccess", isSuccess);
        upgradeRecord.set("lastdataid", lastDataId);
        upgradeRecord.set("upgradetime", new Date());
        upgradeHelper.saveOne(upgradeRecord);
        return upgradeRecord;
    }

    /**
     * 查询id大于lastDataId的数据
     */
    private DataSet getDbConnection(String sql, Long lastDataId) {

        // The single parameter binds the fid lower bound, and only rows with fsubmission '1' are
        // returned.
        return DB.queryDataSet(ALGO_KEY, DBRoute.of("hpdi"), sql, new Object[] {lastDataId});
    }
}
