/*
 * Runs one collaboration task-center record on a worker thread: executeTask submits a callable to
 * a shared pool and carries the caller's request context with it. The callable checks that the
 * task rule exists and builds a request map from the subscribed API data, change-record details,
 * verify-bill data and the record's entries. It then passes that map to
 * HPDICloudCollaHelper.executeCloudCollaTask. Along the way saveTaskCenter writes a status back to
 * the record: D when no entry is left to run, C just before the remote call, and E on any
 * exception. The returned CollaResultEntity fails if the call returns nothing or if any returned
 * item lacks a true success flag.
 */
package kd.swc.hpdi.business.msgreceive;

import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.basedata.SubApiSettingHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaLogHelper;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;

import org.apache.commons.collections4.MapUtils;

/**
 * Stateless singleton: all per-run state lives in TaskCenterExecuteCallable instances, so one
 * instance can serve concurrent submissions.
 */
public class TaskCenterExecuteAsyncHelper {

    private static final Log log = LogFactory.getLog(TaskCenterExecuteAsyncHelper.class);
    /**
     * These four API ids are keys into apiIdNumberMap, and getKey tries them in the order person,
     * employee, cmpemp, depemp when it picks a key value.
     */
    public static final Long PERSON_API_ID = 1355771386509054976L;
    public static final Long EMPLOYEE_API_ID = 1355777059179385856L;
    public static final Long CMPEMP_API_ID = 1355822002220487680L;
    public static final Long DEPEMP_API_ID = 1355810811012109312L;

    /**
     * Holder idiom: the JVM builds the instance on the first getInstance call, during class
     * initialisation, so creation is lazy and happens once without explicit locking.
     */
    private static class Load {
        private static final TaskCenterExecuteAsyncHelper INSTANCE = new TaskCenterExecuteAsyncHelper();
    }

    public static final TaskCenterExecuteAsyncHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 校验任务执行
     */
    private boolean validatePreExecuteTask(DynamicObject taskCenterDyobj, DynamicObject taskRuleDyobj) {
        // Only a missing rule is rejected, and the method otherwise always returns true. Inside
        // call() the thrown KDBizException is caught, so the record is saved with status E and the
        // message becomes the failure text.
        if (null == taskRuleDyobj) {
            throw new KDBizException(ResManager.loadKDString("协作任务编排已删除。", "TaskCenterExecuteAsyncHelper_0", "swc-hpdi-business", new Object[0]));
        }
        return true;
    }

    /**
     * 推送多线程
     */
    public Future<CollaResultEntity<String>> executeTask(DynamicObject taskCenter, CoreHRMessageContentEntity msgEntity, String taskExecManner) {
        // RequestContext.get() runs on the submitting thread, so the worker receives the caller's
        // context. The call returns at once, and the CollaResultEntity is read later through the
        // Future.
        return SWCThreadPoolFactory.getTaskCenterExecuteThreadPool().submit(new TaskCenterExecuteAsyncHelper.TaskCenterExecuteCallable(RequestContext.get(), taskCenter, msgEntity,taskExecManner));
    }

    /**
     * 推送内容多线程处理类
     */
    private class TaskCenterExecuteCallable implements Callable<CollaResultEntity<String>> {

        private RequestContext context;

        private DynamicObject taskCenter;

        private CoreHRMessageContentEntity msgEntity;

        private String taskExecManner;

        public TaskCenterExecuteCallable(RequestContext context, DynamicObject taskCenter, CoreHRMessageContentEntity msgEntity, String taskExecManner) {
            this.context = context;
            this.taskCenter = taskCenter;
            this.msgEntity = msgEntity;
            this.taskExecManner = taskExecManner;
        }

        @Override
        public CollaResultEntity<String> call() {
            // Installs the captured context on the pool thread before any logging, ORM or RPC
            // work. Without it those calls would run under whatever context the pooled thread
            // holds.
            RequestContext.copyAndSet(context);
            try {
                DynamicObject taskRule = taskCenter.getDynamicObject("taskrule");

                // 记录日志
                HPDICloudCollaLogHelper.logCollaMsgForTaskCenter(taskCenter, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);

                // 1、校验是否可以推送到云协作
                validatePreExecuteTask(taskCenter, taskRule);

                // 2、获取推送rpc接口需要的参数集合
                Map<String, Object> paramMap = getRequestParamMap(taskCenter.getString("orgmsgrecvcenter.msgsubno"));
                // The entry list comes from getTaskCenterEntryDatas, which drops entries with
                // status D. If every entry is D, or there are none, the record is saved as D, the
                // other flows are triggered, and success is reported without calling the remote
                // service.
                if (CollectionUtils.isEmpty((List<Map<String, Object>>)paramMap.get("taskCenterEntryData"))) {
                    saveTaskCenter("D", null);
                    return new CollaResultEntity().success("");
                }

                // 3、记录执行时间并更新执行状态
                taskCenter.set("taskexecutedate", new Date());
                // Persists the execute date set just above together with status C. C is not in the
                // D/E/F set, so no follow-up flow starts here, and this method writes no status
                // after the remote call returns.
                saveTaskCenter("C", null);

                // 4、调用协作感知接口
                log.info("[colla] before call rpc service: IHSASService.executeCloudCollaTask");
                Map<Long, Map<String, Object>> result = HPDICloudCollaHelper.getInstance().executeCloudCollaTask(paramMap);
                // A null or empty reply counts as failure with an empty message, and the record
                // keeps status C.
                if (result == null || result.isEmpty()) {
                    return new CollaResultEntity().fail("");
                }

                // 5、解析返回结果
                Set<Boolean> resultSet = new HashSet<>(16);
                // Collapses every per-item reply into a set of booleans, where a missing "success"
                // counts as false. For example, replies {1:{success:true}, 2:{}} give {true,
                // false}, so the run fails. A non-Boolean value would throw ClassCastException,
                // which is handled as an exception (status E).
                result.forEach((resultId, resultMsg) -> {
                    Object success = resultMsg.get("success");
                    if (success != null) {
                        resultSet.add((Boolean)success);
                    } else {
                        resultSet.add(Boolean.FALSE);
                    }
                });
                if (resultSet.contains(Boolean.FALSE)) {
                    return new CollaResultEntity().fail("");
                }
            } catch (Exception ex) {
                // If saveTaskCenter throws again here, the exception leaves call() and reaches the
                // caller as an ExecutionException from Future.get.
                log.info("[colla]:hpdi execute task error", ex);
                saveTaskCenter("E", ex.getMessage());
                return new CollaResultEntity().fail(ex.getMessage());
            }
            return new CollaResultEntity().success("");
        }

        /**
         * 更新任务中心执行状态
         */
        private void saveTaskCenter(String status, String msg) {
            // The data helper is built for the record's own entity type, so the same code saves
            // any task-center class that reaches it.
            SWCDataServiceHelper taskCenterOrm = new SWCDataServiceHelper(taskCenter.getDataEntityType().getName());
            taskCenter.set("taskexecutestatus", status);
            taskCenter.set("executefailmsg", msg);
            DynamicObjectCollection taskCenterEntry = taskCenter.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : taskCenterEntry) {
                String executeStatus = entry.getString("taskexecutestatusent");
                boolean isManualVerify = entry.getBoolean("ismanualverify");
                // For each entry that is not manually verified and not in status D (compared
                // case-insensitively), collarulev is set to the rule's sourcevid before saving.
                // Manually verified entries keep their stored version.
                if (!isManualVerify && !"D".equalsIgnoreCase(executeStatus)) {
                    entry.set("collarulev", entry.getLong("collarule.sourcevid"));
                }
            }
            // The save runs before the follow-up flow, so executeOtherFlowInTasks sees the
            // persisted status and entries.
            taskCenterOrm.saveOne(taskCenter);

            // 执行状态为D、E、F时，继续执行其他流程
            if (ImmutableSet.of(
                    "D",
                    "E",
                    "F")
                .contains(status.toUpperCase(Locale.ROOT))) {
                // Every caller in this class passes a literal status, so toUpperCase never gets
                // null. D, E and F hand the record to the follow-up flows, and C does not.
                HPDICollaMsgServiceHelper.getInstance().executeOtherFlowInTasks(new DynamicObject[] {taskCenter});
            }
        }

        /**
         * 获取rpc接口请求参数
         *
         * @param msgSubNo 消息主题订阅编码
         * @return 请求参数
         */
        private Map<String, Object> getRequestParamMap(String msgSubNo) {
            // 获取消息订阅的接口
            Map<String, Object> paramMapByMsgSubNo = SubApiSettingHelper.getInstance().getParamMapByMsgSubNo(msgSubNo);

            // 调用接口获取参数
            HPDICollaMsgServiceHelper collaMsgServiceHelper = HPDICollaMsgServiceHelper.getInstance();
            // The order matters: the subscription settings supply both the API list for
            // getSubMsgApiData and the apiIdNumberMap used to process and key the results.
            Map<String, List<Map<String, Object>>> apiResultData =
                collaMsgServiceHelper.getSubMsgApiData(msgSubNo, msgEntity, paramMapByMsgSubNo);

            // 获取调用API接口参数值的记录明细
            Map<String, List<Map<String, Object>>> recordDetails =
                collaMsgServiceHelper.queryHrpfChgRecordDetail(msgEntity.getRecordId());

            // api结果处理
            Map<Long, String> apiIdNumberMap = (Map<Long, String>)paramMapByMsgSubNo.get("apiIdNumberMap");

            // The raw data is first converted using the subscription settings and then processed
            // against the message and id-to-number map. The raw form is still sent separately as
            // "apiResult" and is what getKey reads.
            Map<String, Object> convertedApiResultData = collaMsgServiceHelper.apiResultProcessing(
                collaMsgServiceHelper.convertResultData(apiResultData, paramMapByMsgSubNo), msgEntity, apiIdNumberMap);

            // 获取核对单数据
            Map<String, Object> verifyBillData =
                CollaMsgVerifyBillHelper.getInstance().getAllVerifyBillDataForTaskExecute(taskCenter.getLong("sumverifybillid"));

            // 构建请求参数
            Map<String, Object> paramMap = new HashMap<>(16);
            long tcId = taskCenter.getLong("id");
            String tcClass = taskCenter.getDataEntityType().getName();
            paramMap.put("taskCenterId",tcId);
            paramMap.put("taskCenterClass", tcClass);
            paramMap.put("orgId", taskCenter.getLong("org.id"));
            paramMap.put("orgNumber", taskCenter.getString("org.number"));
            paramMap.put("apiResult", apiResultData);
            paramMap.put("apiIdNumberMap", apiIdNumberMap);
            // The key is taken from the unconverted API results, so it reflects raw field names
            // such as personindexid and boid.
            paramMap.put("key", getKey(apiResultData, apiIdNumberMap));
            paramMap.put("convertedApiResult", convertedApiResultData);
            paramMap.put("taskCenterEntryData", getTaskCenterEntryDatas());
            paramMap.put("taskExecManner", taskExecManner);
            paramMap.put("isInbound", msgEntity.getInbound());
            paramMap.put("flowType", msgEntity.getFlowType());
            paramMap.put("effectTime", msgEntity.getEffectTime());
            paramMap.put("verifyBillData", verifyBillData);
            paramMap.put("msgEntity", msgEntity.toMap());
            long msgCenterId = taskCenter.getLong("orgmsgrecvcenter.id");
            paramMap.put("orgMsgRecvCenterId", msgCenterId);
            // Adds every task center of the same message-receive center, queried through a helper
            // bound to this record's entity class.
            paramMap.put("batchTaskCenterData", new TaskCenterDataHelper(tcClass).queryAllTaskCenterByMsgId(tcClass, msgCenterId));
            paramMap.put("recordDetails", recordDetails);

            // 补充人员， 员工，单位员工等信息
            Long personId = taskCenter.getLong("person.id");
            Long employeeId = taskCenter.getLong("employee.id");
            Long depEmpId = taskCenter.getLong("depemp.id");
            // This repeats the id already read into msgCenterId, so the map carries it under both
            // "orgMsgRecvCenterId" and "orgmsgrecvcenter".
            Long orgMsgRecvCenterId = taskCenter.getLong("orgmsgrecvcenter.id");
            String orgMsgRecvCenterNumber = taskCenter.getString("orgmsgrecvcenter.number");
            Long actionId = taskCenter.getLong("orgmsgrecvcenter.msgaction.id");
            // The action id is turned into an action-type number, which is sent as "actiontype".
            String actionTypeNumber = HPDICloudCollaLogHelper.getActionTypeByNumber(actionId);
            paramMap.put("person", personId);
            paramMap.put("employee", employeeId);
            paramMap.put("depemp", depEmpId);
            paramMap.put("orgmsgrecvcenter", orgMsgRecvCenterId);
            paramMap.put("orgmsgrecvcenternumber", orgMsgRecvCenterNumber);
            paramMap.put("actiontype", actionTypeNumber);
            return paramMap;
        }

        /**
         * 获取人工干预的id数据
         */
        private Map<Long, Integer> getManualVerifyIds(DynamicObject taskRule) {
            if (taskRule == null) {
                return Collections.emptyMap();
            }
            DynamicObjectCollection entryEntity = taskRule.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryEntity)) {
                return Collections.emptyMap();
            }
            return entryEntity.stream().collect(Collectors.toMap(
                item -> item.getLong("payrollactg.id"), item -> item.getBoolean("ismanualverify") ? 1 : 0, (first, second) -> first));
        }

        /**
         * 获取关键字
         *
         * @return key
         */
        private String getKey(Map<String, List<Map<String, Object>>> apiResultData, Map<Long, String> apiIdNumberMap) {
            // Returns null when there is no API data or no id-to-number map. Otherwise it returns
            // the first matching row's id as a string.
            if (CollectionUtils.isEmpty(apiResultData) || CollectionUtils.isEmpty(apiIdNumberMap)) {
                return null;
            }
            // 优先使用人员数据
            List<Map<String, Object>> person = MapUtils.getObject(apiResultData,
                MapUtils.getObject(apiIdNumberMap, PERSON_API_ID, ""), Collections.emptyList());
            if (!CollectionUtils.isEmpty(person)) {
                // personindexid为空时使用人员boid
                Map<String, Object> firstPerson = person.get(0);
                // MapUtils.getLong yields null when the value is absent or not convertible. Null
                // and 0 both fall back to boid, so a row {personindexid:0, boid:55} gives "55",
                // and {personindexid:9} gives "9".
                Long personIndexId = MapUtils.getLong(firstPerson, "personindexid");
                if (personIndexId == null || personIndexId == 0) {
                    return String.valueOf(person.get(0).get("boid"));
                }
                return String.valueOf(personIndexId);
            }

            // 其次使用员工数据
            List<Map<String, Object>> employee = MapUtils.getObject(apiResultData,
                MapUtils.getObject(apiIdNumberMap, EMPLOYEE_API_ID, ""),Collections.emptyList());
            // Employee, cmpemp and depemp are used only when every earlier source returned an
            // empty list. Each uses the boid of its first row.
            if (!CollectionUtils.isEmpty(employee)) {
                return String.valueOf(employee.get(0).get("boid"));
            }

            // 获取单位员工数据
            List<Map<String, Object>> cmpemp = MapUtils.getObject(apiResultData,
                MapUtils.getObject(apiIdNumberMap, CMPEMP_API_ID, ""), Collections.emptyList());
            if (!CollectionUtils.isEmpty(cmpemp)) {
                return String.valueOf(cmpemp.get(0).get("boid"));
            }

            // 获取部门员工数据
            List<Map<String, Object>> depemp = MapUtils.getObject(apiResultData,
                MapUtils.getObject(apiIdNumberMap, DEPEMP_API_ID,""), Collections.emptyList());
            if (!CollectionUtils.isEmpty(depemp)) {
                return String.valueOf(depemp.get(0).get("boid"));
            }

            // The result is null only when none of the four API lists has rows.
            return null;
        }

        /**
         * 获取任务中心分录数据
         */
        private List<Map<String, Object>> getTaskCenterEntryDatas() {
            DynamicObjectCollection taskCenterEntry = taskCenter.getDynamicObjectCollection("entryentity");
            // 过滤 跳过的数据
            List<Map<String, Object>> entryData =
                taskCenterEntry.stream().filter(item->!"D".equals(item.getString("taskexecutestatusent"))).map(data -> {
                    Map<String, Object> temp = new HashMap<>(16);
                    temp.put("payRollActGrpId", data.getLong("collarule.id"));
                    temp.put("payRollActGrpClass", data.getString("collaruleclass"));
                    temp.put("payRollActGrpVid", data.getLong("collarulev.id"));
                    temp.put("centerEntId", data.getLong("id"));
                    temp.put("stopAfterFail", data.getBoolean("stopexecafterfail"));
                    temp.put("isManualVerify", data.getBoolean("ismanualverify"));
                    return temp;
                }).collect(Collectors.toList());

            return entryData;
        }
    }

}
