/*
 * One-shot scheduled task: it runs the helper's repair of bill entry detail data, then disables
 * its own schedule task by taskId so the repair does not run again.
 */
package kd.swc.hpdi.business.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.util.HPDITaskUtils;

/**
 * 修复薪酬福利审批单录入历史数据的明细详情数据
 */
public class BizDataBillDetailUpdateTask extends AbstractTask {
    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //处理数据
        BizDataBillEntryHelper.bizDataBillDetailUpdateForOldData();
        //关闭任务
        HPDITaskUtils.disableTask(this.taskId);
    }
}
