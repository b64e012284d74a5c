/*
 * Pushes usage counts and exclusion counts of business data from three tables (horizontal records,
 * non-recurring and recurring vertical data) to BizDataUpdateHelper.updateBizDataCount, resuming
 * from a checkpoint. For each TaskLog constant, lastBizDataId reads or creates the
 * t_hsas_upgraderecord row that holds the last processed fid. Rows with a greater fid are then
 * streamed in ascending order and sent in batches of 1000 through save, which calls the helper and
 * advances the checkpoint. The final save marks the row successful. The three kinds run in order,
 * then the schedule is disabled; a failure throws and skips the remaining kinds and the disabling.
 */
package kd.swc.hpdi.business.task;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.swc.hpdi.business.helper.BizDataUpdateHelper;
import kd.swc.hsbp.common.constants.SWCBaseConstants;
import kd.swc.hsbp.common.constants.SWCConstants;

import org.apache.commons.collections.MapUtils;

/**
 * <p>
 * 任务描述：定时同步业务数据中数据项的使用次数和予以排除次数
 */

public class BizDataCountUpdateTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(BizDataCountUpdateTask.class);

    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException{
        // 水平业务数据
        execute(TaskLog.HORIZON);
        // 垂直业务数据
        execute(TaskLog.VERTICAL_NON_CYCLE);
        execute(TaskLog.VERTICAL_CYCLE);
        // 禁用定时任务
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(this.taskId);
        // Only the schedule is disabled here, not the job.
        service.disableSchedule(taskInfo.getScheduleId());
    }

    private static final String HORIZONTAL_LOG_NUMBER = "HORIZONTAL_BIZ_DATA_COUNT_UPDATE_TASK";
    /**
     * Base id of the checkpoint rows. TaskLog uses it for HORIZON and adds 1 and 2 for the
     * recurring and non-recurring vertical kinds.
     */
    private static final long HORIZONTAL_LOG_ID = 2153756019312958401L;
    private static final String VERTICAL_LOG_NUMBER = "VERTICAL_BIZ_DATA_COUNT_UPDATE_TASK";
    private static final long VERTICAL_LOG_ID = 2153756019312958402L;

    /**
     * Every query selects the same columns, with constant modeltype and, for horizontal data,
     * bizitemid 0. The "fid > ? ORDER BY fid" clause makes fid the resume cursor. Only source '3'
     * rows with a nonzero count are sent.
     */
    private static final String HORIZONTAL_QUERY_SQL = "SELECT fid, fidentifynumber," +
            "fusagecount,fnocounttimes,2 as modeltype,0 as fbizitemid " +
            " FROM t_hsas_bizdatarecord" +
            " WHERE fdatasources = '3' AND (fusagecount > 0 OR fnocounttimes > 0) AND fid > ? ORDER BY fid ASC";
    // 周期性数据
    private static final String VERTICAL_CYCLE_QUERY_SQL = "SELECT fid,fidentifynumber,fusagecount,fnocounttimes,fbizitemid,1 as modeltype " +
            "from t_hsas_recurbizdata where fdatasources = '3' and (fusagecount > 0 or fnocounttimes > 0) and fid > ? order by fid ASC";
    // 非周期性数据
    private static final String VERTICAL_NON_CYCLE_QUERY_SQL = "SELECT fid,fidentifynumber,fusagecount,fnocounttimes,fbizitemid,1 as modeltype " +
            "from t_hsas_nonrecurbizdata where fdatasources = '3' and (fusagecount > 0 or fnocounttimes > 0) and fid > ? order by fid ASC";
    // 一次最多更新多少条
    private static final Integer BATCH_SIZE = 1000;

    /**
     * 水平/垂直同步
     * @param taskLog
     */
    private void execute(TaskLog taskLog) {
        // 待处理数据
        List<Map<String, Object>> waitDealList = new ArrayList<>(10);
        // 最后一条数据的id
        int queryCount = 0;
        // Starts at the stored checkpoint, or at 0 when the checkpoint row was just created.
        long currentId = lastBizDataId(taskLog);
        DataSet dataSet  = getDbConnection(taskLog,currentId);
        try {
            while (dataSet.hasNext()){
                // A full list is saved on the next pass without reading a row. With 2500 rows,
                // saves happen at 1000 and 2000 with isSuccess false, then 500 are saved with
                // true.
                if (waitDealList.size() < BATCH_SIZE){
                    Row row = dataSet.next();
                    // ImmutableMap.of throws on a null value, so a null column aborts the run
                    // through the catch below.
                    waitDealList.add(ImmutableMap.of(
                            "bizdatacode",row.getString("fidentifynumber"),
                            "modeltype",row.getInteger("modeltype"),
                            "usagecount",row.getInteger("fusagecount"),
                            "nocounttimes",row.getInteger("fnocounttimes"),
                            "bizitemid",row.getLong("fbizitemid")
                    ));
                    // Tracks the fid of the last row read; it is written as the checkpoint when
                    // the batch is saved.
                    currentId = row.getLong("fid");
                    continue;
                }
                save(waitDealList,taskLog,currentId,false);
                waitDealList.clear();
                // 开启下次查询。
                queryCount += 1;
                // After 5000 saved batches (5,000,000 rows) the DataSet is reopened from
                // currentId. The list has just been saved, so "fid > currentId" neither repeats
                // nor skips rows.
                if (queryCount >= 5000){
                    dataSet.close();
                    dataSet  = getDbConnection(taskLog,currentId);
                    queryCount = 0;
                }
            }
            // 历史数据迁移完成
            save(waitDealList,taskLog,currentId,true);
        } catch (Exception exp) {
            LOGGER.error("bizDataUpgrade execute error: ", exp);
            throw new KDBizException(exp, new ErrorCode("BizDataCountUpdateTaskError_0", exp.getMessage()));
        } finally {
            // Closes whichever DataSet is current, including a reopened one.
            dataSet.close();
        }
    }

    /**
     * 开启新的fdata的查询，内部方法，只负责查询结果集
     * @param taskLog
     * @param lastDataId 最新数据的id
     * @return
     */
    private DataSet getDbConnection(TaskLog taskLog,long lastDataId){
        // Binds lastDataId to the query's "fid > ?" placeholder and uses the TaskLog number as the
        // DataSet name.
        return DB.queryDataSet(taskLog.number, SWCConstants.SWC_ROUETE, taskLog.querySQL, new Object[]{lastDataId});
    }

    /**
     * 保存主方法。此方法主要负责调用接口更新数据，最新id保存等数据
     * @param saveData
     * @param taskLog
     * @param currentId
     * @param isSuccess
     */
    private void save(List<Map<String,Object>> saveData, TaskLog taskLog, Long currentId, boolean isSuccess) {
        Map<String, Object> result = new BizDataUpdateHelper().updateBizDataCount(saveData);
        // A missing success flag counts as success. An explicit false throws before the checkpoint
        // moves, so that batch is sent again on the next run.
        if (!MapUtils.getBoolean(result, "success", Boolean.TRUE)) {
            throw new KDBizException(new ErrorCode("", MapUtils.getString(result, "message")));
        }
        String success = isSuccess ? "1" : "0";
        // currentId 0 means no row was ever read for a fresh checkpoint, so only the flag and the
        // time are written.
        if (currentId == 0){
            DB.execute(SWCBaseConstants.DB_ROUTE_SWC,
                    "UPDATE t_hsas_upgraderecord SET fissuccess = ?,fupgradetime = NOW() WHERE fid= ?;",
                    new Object[]{success,taskLog.id});
            return;
        }
        // The "flastdataid < ?" guard keeps the checkpoint from moving back. If the checkpoint is
        // 500 and no new rows came, 500 < 500 fails and the row, including fissuccess, stays
        // unchanged.
        DB.execute(SWCBaseConstants.DB_ROUTE_SWC,
                "UPDATE t_hsas_upgraderecord SET fissuccess = ?, flastdataid= ?,fupgradetime = NOW() WHERE fid= ? AND flastdataid < ?;",
                new Object[]{success,currentId,taskLog.id,currentId});
    }

    /**
     * 获取任务开始执行的id;必须和保存操作使用一张表，与历史数据同步没关系。
     * @param taskLog 任务枚举类
     * @return
     */
    private long lastBizDataId(TaskLog taskLog){
        // 获取当前最新的id,如果没有就在表中添加
        Optional<Long> lastDataId = DB.query(DBRoute.of("swc"),
                "select flastdataid from t_hsas_upgraderecord where fid = ?",new Object[]{taskLog.id},
                (resultSet) -> {
                    // Only the first row for this fid is read.
                    if (resultSet.next()) {
                        return Optional.of(resultSet.getLong("flastdataid"));
                    }
                    return Optional.empty();
                });
        if (lastDataId.isPresent()){
            return lastDataId.get();
        }
        // Creates the checkpoint row at 0 with fissuccess '0', so the later UPDATE statements in
        // save have a row to match.
        DB.execute(DBRoute.of("swc"),
                "INSERT INTO t_hsas_upgraderecord (fid, fnumber, fissuccess, flastdataid) VALUES(?, ?, '0', 0);",
                new Object[]{taskLog.id,taskLog.number});
        return 0;
    }

    /**
     * 任务枚举
     */
    private enum TaskLog{
        // 水平
        HORIZON(HORIZONTAL_LOG_ID, HORIZONTAL_LOG_NUMBER, HORIZONTAL_QUERY_SQL),
        // 周期性垂直
        VERTICAL_CYCLE(HORIZONTAL_LOG_ID + 1L, "VERTICAL_CYCLE_BIZ_DATA_COUNT_UPDATE_TASK", VERTICAL_CYCLE_QUERY_SQL),
        // 非周期垂直
        VERTICAL_NON_CYCLE(HORIZONTAL_LOG_ID + 2L, "VERTICAL_NONCYCLE_BIZ_DATA_COUNT_UPDATE_TASK", VERTICAL_NON_CYCLE_QUERY_SQL),;

        TaskLog(long id, String number, String querySQL) {
            this.id = id;
            this.number = number;
            this.querySQL = querySQL;
        }

        private final long id;
        private final String number;
        private final String querySQL;
    }
}
