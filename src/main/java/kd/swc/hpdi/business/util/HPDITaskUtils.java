/*
 * Disables both the schedule job and the schedule plan that a schedule task belongs to, looking up
 * their IDs from the task through the platform schedule services.
 */
package kd.swc.hpdi.business.util;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;

/**
 * 调度任务工具类
 */
public class HPDITaskUtils {

    private HPDITaskUtils() {
    }

    /**
     * 禁用任务所属的调度作业和调度计划
     *
     * @param taskId 任务ID
     */
    public static void disableTask(String taskId) {
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // The job is disabled before the plan; both IDs come from the single task lookup.
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
    }
}
