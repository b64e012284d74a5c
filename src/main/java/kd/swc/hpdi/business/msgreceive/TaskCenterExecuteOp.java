/*
 * Operation plugin that runs collaboration tasks. For each selected task it finds that person's
 * message content in the task's receive record and passes both to TaskCenterExecuteAsyncHelper,
 * which returns a Future. Only after all tasks are submitted does it wait on the futures in
 * submission order. Each failure becomes an operation error keyed by the task's primary key. Tasks
 * without matching content get an error at once and are never submitted.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 协作任务执行操作（executetask）
 * 逐个任务提交执行，等待全部执行结束后在操作结果中汇报失败的任务
 */
public class TaskCenterExecuteOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(TaskCenterExecuteOp.class);

    @Override
    public void execute(DynamicObject[] dataEntities) {
        // The execution manner comes from the operation's option variable and is passed unchanged
        // to every task.
        String taskExecManner = getOption().getVariableValue("taskexecmanner");
        // A LinkedHashMap keeps the waiting, and so the error order, the same as the order in
        // which tasks were given.
        Map<Object, Future<CollaResultEntity<String>>> futures = new LinkedHashMap<>(dataEntities.length);
        for (DynamicObject taskCenter : dataEntities) {
            CoreHRMessageContentEntity msgEntity = getMsgEntity(taskCenter);
            if (msgEntity == null) {
                getOperationResult().addError(taskCenter.getPkValue(), ResManager.loadKDString("协作任务没有对应的消息内容。",
                        "TaskCenterExecuteOp_0", "swc-hpdi-business", new Object[0]));
                continue;
            }
            futures.put(taskCenter.getPkValue(), TaskCenterExecuteAsyncHelper.getInstance().executeTask(taskCenter, msgEntity, taskExecManner));
        }
        // 等待全部任务执行结束
        futures.forEach((pk, future) -> {
            String errorMsg;
            try {
                // get() blocks until that task ends; a successful result adds nothing.
                CollaResultEntity<String> result = future.get();
                if (result.isSuccess()) {
                    return;
                }
                errorMsg = result.getMsg();
            } catch (InterruptedException e) {
                // The interrupt flag is restored before the error is recorded, so the interruption
                // stays visible to callers.
                Thread.currentThread().interrupt();
                errorMsg = e.getMessage();
            } catch (ExecutionException e) {
                log.error(e);
                // The cause's message is reported, not the wrapper's.
                errorMsg = e.getCause().getMessage();
            }
            // An empty failure message is replaced by a generic "task execution failed" text, so
            // every failed task gets an error.
            getOperationResult().addError(pk, SWCStringUtils.isEmpty(errorMsg) ? ResManager.loadKDString("协作任务执行失败。",
                    "TaskCenterExecuteOp_1", "swc-hpdi-business", new Object[0]) : errorMsg);
        });
    }

    /**
     * 从任务的消息接收记录中取出该任务人员的消息内容
     */
    private CoreHRMessageContentEntity getMsgEntity(DynamicObject taskCenter) {
        // Content is matched on both the person and the employment ID, and the first match wins.
        // The receive record is split anew for each task.
        DynamicObject msgReceiveLog = taskCenter.getDynamicObject("orgmsgrecvcenter");
        if (msgReceiveLog == null) {
            return null;
        }
        long personId = taskCenter.getLong("person.id");
        long depempId = taskCenter.getLong("depemp.id");
        for (CoreHRMessageContentEntity msgEntity : HPDICollaMsgServiceHelper.getInstance().splitMsgReceiveLog(msgReceiveLog)) {
            if (Objects.equals(msgEntity.getPersonId(), personId) && Objects.equals(msgEntity.getDepempId(), depempId)) {
                return msgEntity;
            }
        }
        return null;
    }
}
