/*
 * Re-executes immediate tasks in status E, F or B of the current cloud collaboration task entity
 * that were created within a look-back window. execute reads the window length and the row limit
 * from the schedule parameters, queries the matching tasks oldest first, and splits them into
 * three priority groups by flowtype, which run in a fixed order. Inside each group, tasks are
 * collected per message receiving center and submitted through the executetask operation in
 * batches of about 100, so tasks of one center always share a batch. Batch failures are logged and
 * never stop later batches or groups.
 */
package kd.swc.hpdi.business.task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 重新执行任务中心中符合条件的即时任务
 */
public class TaskCenterRetryTask extends AbstractTask {

    private static final Log LOGGER = LogFactory.getLog(TaskCenterRetryTask.class);

    // 调度参数
    private static final String PARAM_RETRY_HOURS = "retryHours";
    private static final String PARAM_MAX_RETRY_COUNT = "maxRetryCount";
    private static final int DEFAULT_RETRY_HOURS = 24;
    /**
     * Used when the parameter is absent or not positive, and passed as the query row limit, so one
     * run submits at most this many tasks.
     */
    private static final int DEFAULT_MAX_RETRY_COUNT = 5000;

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        LOGGER.info("TaskCenterRetryTask execute begin...");
        // 当前执行的云协同任务编码
        String entityCode = HPDICloudCollaHelper.getInstance().getCurrentCollaTaskNumber();
        LOGGER.info("TaskCenterRetryTask using entityCode = {}", entityCode);

        // 查询回溯小时数
        int retryHours = resolveRetryHours(map);
        LOGGER.info("TaskCenterRetryTask retryHours = {}", retryHours);

        // 每次执行多少条数据
        int maxRetryCount = resolveMaxRetryCount(map);
        LOGGER.info("TaskCenterRetryTask maxRetryCount = {}", maxRetryCount);

        Calendar calendar = Calendar.getInstance();
        // The window reaches back retryHours plus another 30 minutes. With the default of 24, a
        // run at 10:00 picks tasks created since 09:30 the previous day.
        calendar.add(Calendar.HOUR_OF_DAY, -retryHours);
        // 额外回退30分钟
        calendar.add(Calendar.MINUTE, -30);
        Date sinceTime = calendar.getTime();

        DynamicObject[] retryableTasks = queryRetryableTasks(entityCode, sinceTime, maxRetryCount);
        // A null or empty result ends the run before any grouping.
        if (ArrayUtils.isEmpty(retryableTasks)) {
            LOGGER.info("TaskCenterRetryTask no retryable tasks found, skip.");
            return;
        }
        LOGGER.info("TaskCenterRetryTask found {} retryable tasks.", retryableTasks.length);

        // 按flowtype拆分任务
        Map<Integer, List<DynamicObject>> flowTypeGroups = splitByFlowType(retryableTasks);

        // 顺序执行：其他flowtype -> flowtype=2 -> flowtype=1
        int[] executionOrder = {0, 1, 2};
        // The priority keys are iterated explicitly because the grouping map keeps first-seen
        // order, which follows creation time rather than priority. Priority 0 covers every
        // flowtype other than "1" and "2".
        for (int priority : executionOrder) {
            List<DynamicObject> tasks = flowTypeGroups.get(priority);
            if (tasks == null || tasks.isEmpty()) {
                continue;
            }

            LOGGER.info("TaskCenterRetryTask executing flowType priority={}, taskCount={}", priority, tasks.size());

            // 在同一种flowtype内，按消息接收中心分组后批量提交执行
            executeByActionEventBatch(entityCode, tasks);
        }

        LOGGER.info("TaskCenterRetryTask execute end.");
    }

    /**
     * 将任务按flowtype拆分为3组
     * key: 优先级 0=其他flowtype、1=flowtype为2、2=flowtype为1
     */
    private Map<Integer, List<DynamicObject>> splitByFlowType(DynamicObject[] tasks) {
        // The map and its lists keep the query's createtime order, so tasks stay oldest first
        // within each priority.
        Map<Integer, List<DynamicObject>> result = new LinkedHashMap<>();
        for (DynamicObject task : tasks) {
            int priority = getFlowTypePriority(task);
            List<DynamicObject> list = result.get(priority);
            if (list == null) {
                list = new ArrayList<>();
                result.put(priority, list);
            }
            list.add(task);
        }
        return result;
    }

    /**
     * 根据flowtype返回优先级，数值越小越先执行
     */
    private int getFlowTypePriority(DynamicObject task) {
        // Compares string values, so a null flowtype, like any unlisted value, gets priority 0.
        String flowType = task.getString("flowtype");
        if ("2".equals(flowType)) {
            return 1; // 第二顺序
        } else if ("1".equals(flowType)) {
            return 2; // 第三顺序
        }
        return 0; // 第一顺序（默认）
    }

    /**
     * 在同一种flowtype内，按消息接收中心分组后批量提交执行
     */
    private void executeByActionEventBatch(String entityCode, List<DynamicObject> tasks) {
        // 按消息接收中心分组
        Map<Long, List<DynamicObject>> grouped = new LinkedHashMap<>();
        for (DynamicObject task : tasks) {
            Long msgRecvCenterId = task.getLong("orgmsgrecvcenter.id");
            // Tasks that share an orgmsgrecvcenter id end up in one list, and groups keep the
            // order in which each id was first seen.
            List<DynamicObject> list = grouped.computeIfAbsent(msgRecvCenterId, k -> new ArrayList<>());
            list.add(task);
        }

        // 按批次大小分批提交，同一分组不拆分
        int batchSize = 100;
        List<DynamicObject> currentBatch = new ArrayList<>();
        for (List<DynamicObject> group : grouped.values()) {
            // The size check runs before a group is added, so a batch closes only after reaching
            // 100 and can exceed that size. For example, groups of 60, 60 and 30 give a batch of
            // 120 and then a batch of 30, and a single group of 250 is submitted whole.
            if (currentBatch.size() >= batchSize) {
                executeBatch(entityCode, currentBatch);
                currentBatch = new ArrayList<>();
            }
            currentBatch.addAll(group);
        }
        if (!currentBatch.isEmpty()) {
            executeBatch(entityCode, currentBatch);
        }
    }

    private void executeBatch(String entityCode, List<DynamicObject> batch) {
        DynamicObject[] batchArray = batch.toArray(new DynamicObject[0]);
        // Exceptions are caught and logged per batch, so the remaining batches and priority groups
        // still run; the failed tasks are not retried within this run.
        try {
            LOGGER.info("TaskCenterRetryTask executing batch, taskCount={}", batchArray.length);
            // These option variables ask the operation to treat the call as having rights, to skip
            // data permission checks and to record the execution manner as manual. All values are
            // passed as strings.
            OperateOption option = OperateOption.create();
            option.setVariableValue("ishasright", Boolean.toString(true));
            option.setVariableValue("skipCheckDataPermission", Boolean.toString(true));
            option.setVariableValue("taskexecmanner", "manual");

            OperationServiceHelper.executeOperate("executetask", entityCode, batchArray, option);

        } catch (Exception e) {
            LOGGER.error("TaskCenterRetryTask batch exception, taskCount={}",
                    batchArray.length, e);
        }
    }

    private int resolveRetryHours(Map<String, Object> map) {
        if (map == null || !map.containsKey(PARAM_RETRY_HOURS)) {
            return DEFAULT_RETRY_HOURS;
        }
        // A null or unparsable value falls back to the default through MapUtils. A zero or
        // negative value logs a warning and also uses the default.
        Integer hours = MapUtils.getInteger(map, PARAM_RETRY_HOURS, DEFAULT_RETRY_HOURS);
        if (hours > 0) {
            return hours;
        }
        LOGGER.warn("TaskCenterRetryTask invalid retryHours={}", hours);
        return DEFAULT_RETRY_HOURS;
    }

    private int resolveMaxRetryCount(Map<String, Object> map) {
        if (map == null || !map.containsKey(PARAM_MAX_RETRY_COUNT)) {
            return DEFAULT_MAX_RETRY_COUNT;
        }
        // Follows the same rules as retryHours; for example, a value of -1 logs a warning and
        // yields 5000.
        Integer count = MapUtils.getInteger(map, PARAM_MAX_RETRY_COUNT, DEFAULT_MAX_RETRY_COUNT);
        if (count > 0) {
            return count;
        }
        LOGGER.warn("TaskCenterRetryTask invalid maxRetryCount={}", count);
        return DEFAULT_MAX_RETRY_COUNT;
    }

    /**
     *  查询可重新执行的任务中心数据
     *
     * @param entityCode 任务中心实体编码
     * @param sinceTime 创建时间下限
     * @param maxRetryCount 最大查询条数
     * @return 可重新执行的任务
     */
    private DynamicObject[] queryRetryableTasks(String entityCode, Date sinceTime, int maxRetryCount) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityCode);
        // The created-time filter includes sinceTime itself, and all four filters must match.
        QFilter statusFilter = new QFilter("taskexecutestatus", "in", new String[]{"E", "F", "B"});
        QFilter enableFilter = new QFilter("enable", "=", "1");
        QFilter timeFilter = new QFilter("createtime", ">=", sinceTime);
        QFilter immediatelyFilter = new QFilter("taskrule.immediately", "=", true);

        String selectFields = SWCHisBaseDataHelper.getSelectProperties(entityCode);
        // Returns at most maxRetryCount rows ordered by createtime ascending, so when more tasks
        // match, the oldest are retried first and the rest wait for a later run.
        return serviceHelper.query(
                selectFields,
                new QFilter[]{statusFilter, enableFilter, timeFilter, immediatelyFilter},
                "createtime asc",
                maxRetryCount);
    }
}
