// Stand-in for the host platform's schedule manager: disabling sets enable false on the sch_job / sch_schedule row.
package kd.bos.schedule.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class ScheduleManager {
    public void disableJob(String jobId) {
        disable("sch_job", jobId);
    }

    public void disableSchedule(String scheduleId) {
        disable("sch_schedule", scheduleId);
    }

    private static void disable(String entity, String id) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.queryOne(Long.valueOf(id));
        if (row != null) {
            row.set("enable", Boolean.FALSE);
            helper.save(new DynamicObject[]{row});
        }
    }
}
