// Stand-in for the host platform's schedule service helper: reads the sch_task row (job, schedule) from the store.
package kd.bos.servicehelper.schedule;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.schedule.api.TaskInfo;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ScheduleServiceHelper {
    public static TaskInfo queryTask(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return null;
        }
        DynamicObject task = new SWCDataServiceHelper("sch_task").queryOne(Long.valueOf(taskId));
        if (task == null) {
            return null;
        }
        return new TaskInfo(taskId, String.valueOf(task.getLong("job.id")), String.valueOf(task.getLong("schedule.id")));
    }
}
