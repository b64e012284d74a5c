/*
 * Turns one received message log into organization collaboration tasks on a background thread
 * pool. createTaskByMsg submits a Callable that splits the log into per-person message entities
 * and runs the pre-sync step. For each entity it then validates it, resolves the payroll business
 * unit, matches an audited and enabled task arrangement for that unit and subscription, optionally
 * generates verification bills, and builds one task per app. Bills and tasks are saved in two
 * batches after the loop, and the log's task-creation status is written back as success or
 * failure. The helper holds no state; all per-run state lives in the Callable.
 */
package kd.swc.hpdi.business.msgreceive;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.enums.logging.HRLogParamEnum;
import kd.swc.hpdi.business.basedata.BUValueHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaLogHelper;
import kd.swc.hpdi.business.factory.CollaTaskServiceFactory;
import kd.swc.hpdi.business.service.ICollaTaskService;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.cloudcolla.CloudCollaLogHelper;
import kd.swc.hsbp.business.historynew.BaseDataHisHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 消息接收记录转任务中心帮助类
 * 创建多App组织协作任务
 */
@SuppressWarnings("unchecked")
public class TaskCenterCreateAsyncHelper {

    private static final Log log = LogFactory.getLog(TaskCenterCreateAsyncHelper.class);

    /**
     * Only the nested holder class creates the instance, so getInstance always returns the same
     * object.
     */
    private TaskCenterCreateAsyncHelper() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the singleton is created
     * lazily and JVM class initialization guarantees one instance across threads.
     */
    private static class Load {
        private static final TaskCenterCreateAsyncHelper INSTANCE = new TaskCenterCreateAsyncHelper();
    }

    public static TaskCenterCreateAsyncHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 消息接收记录转任务中心
     *
     * @param msgReceiveLog 消息日志
     */
    public Future<CollaResultEntity<String>> createTaskByMsg(DynamicObject msgReceiveLog) {
        // A new Callable is built for every log, so its error list is never shared between runs.
        // The log's status is updated inside the run, and the caller reads the returned result
        // through the Future.
        return SWCThreadPoolFactory.getTaskCenterCreateThreadPool().submit(new TaskCenterCreateRunnable(msgReceiveLog));
    }

    /**
     * Runs the whole conversion for one message log and reports the outcome both on the log record
     * and as the returned result.
     */
    private class TaskCenterCreateRunnable implements Callable<CollaResultEntity<String>> {

        private DynamicObject msgReceiveObject;
        /**
         * Holds the message of the exception caught in call; a non-empty list is what marks the
         * run as failed.
         */
        private List<String> errorMsg = new ArrayList<>(10);

        TaskCenterCreateRunnable(DynamicObject msgReceiveObject) {
            this.msgReceiveObject = msgReceiveObject;
        }

        @Override
        public CollaResultEntity<String> call() {

            // Every failure below is thrown as an exception, so one bad entity aborts the whole
            // log: tasks already built for earlier entities in this run are dropped and not saved.
            try {
                // 拆分消息日志为详细人员信息（适用消息拆分的模式）
                List<CoreHRMessageContentEntity> msgs = HPDICollaMsgServiceHelper.getInstance().splitMsgReceiveLog(msgReceiveObject);
                if (msgs == null || msgs.isEmpty()) {
                    throw new KDBizException(
                            ResManager.loadKDString("此消息未拆分出有效的协作任务。", "TaskCenterCreateAsyncHelper_3", "swc-hpdi-business", new Object[0]));
                }
                // 前置同步人员信息
                ResponseDTO<String> syncPersonResult = HPDICollaMsgServiceHelper.getInstance().runPreTask(msgs);
                // Pre-sync must succeed before any per-entity work; its error text fills the
                // placeholder of the "adjust and start collaboration manually" message.
                if (!syncPersonResult.isSuccess()) {
                    throw new KDBizException(ResManager
                            .loadKDString("{0}请调整后手动发起协作。", "TaskCenterCreateAsyncHelper_10", "swc-hpdi-business", syncPersonResult.getErrorMsg()));
                }
                // 组装任务
                List<DynamicObject> tasks = new ArrayList<>(msgs.size());
                // 收集检核单据信息
                List<Map<String, Object>> verifyBills = new ArrayList<>(msgs.size());
                // The zero-based index is passed on as i + 1, so the first entity gets sequence 1
                // both as the bill sequence and as the task's executeSeq.
                for (int i = 0; i < msgs.size(); i++) {
                    CoreHRMessageContentEntity msgEntity = msgs.get(i);
                    // 消息实体校验
                    Map<String, Object> validateResult = HPDICollaMsgServiceHelper.getInstance().validateMsgEntity(msgEntity);

                    // The validation map carries a Boolean under "success" and the failure text
                    // under "msg", which becomes the exception message.
                    if (!(Boolean) validateResult.get("success")) {
                        throw new KDBizException((String) validateResult.get("msg"));
                    }
                    //埋入同步日志
                    logCollaMsgForContent(msgEntity, CloudCollaLogTypeEnum.TYPE_TASKCENTERCREATE);
                    // 获取业务单元
                    DynamicObject bu = getMapBU(msgReceiveObject, msgEntity);
                    // A null unit comes from getMapBU when matchHrBu returns nothing or no "hrbu"
                    // entry.
                    if (bu == null) {
                        throw new KDBizException(ResManager.loadKDString("同步人员成功，发起协作失败：“算发薪管理组织”匹配失败。",
                                "TaskCenterCreateAsyncHelper_4", "swc-hpdi-business", new Object[0]));
                    }
                    // 匹配协作任务编排
                    DynamicObject taskRule = matchTaskRuleDyobj(msgReceiveObject, bu.getLong("id"));
                    // validateTaskRule throws when no arrangement matched, so taskRule is non-null
                    // from here on.
                    validateTaskRule(taskRule, bu);
                    //业务校验，生成检核单据
                    Map<Long, String> taskVerifyConfig = CollaMsgVerifyBillHelper.getInstance().getTaskVerifyConfig(taskRule);

                    // Without a verification config no bill is generated and an empty excluded-app
                    // set is passed, so no app is left out of the generated tasks.
                    if (!CollectionUtils.isEmpty(taskVerifyConfig)) {
                        //生成检核单据
                        Map<String, Object> verifyBillResult = CollaMsgVerifyBillHelper.getInstance().generateVerifyBill(taskRule, msgReceiveObject, msgEntity, bu, i + 1);

                        if (!(Boolean) verifyBillResult.get("success")) {
                            throw new KDBizException((String) verifyBillResult.get("msg"));
                        }
                        // 需要检核时收集检核单据信息
                        String resultCode = (String) verifyBillResult.get("code");
                        // Only the "MUST_VERIFY" code adds the returned bills to the batch saved
                        // after the loop; getVerifyApp still reads the same "data" list whatever
                        // the code is.
                        if ("MUST_VERIFY".equalsIgnoreCase(resultCode)) {
                            List<Map<String, Object>> dataResult = (List<Map<String, Object>>) verifyBillResult.get("data");
                            if (!CollectionUtils.isEmpty(dataResult)) {
                                verifyBills.addAll(dataResult);
                            }
                        }

                        // 组装业务拆分任务子项（一个app一个任务）
                        tasks.addAll(getTask(i, msgEntity, bu, taskRule, getVerifyApp(verifyBillResult, taskRule)));
                    } else {
                        // 组装业务拆分任务子项（一个app一个任务）
                        tasks.addAll(getTask(i, msgEntity, bu, taskRule, Collections.emptySet()));
                    }

                }

                // Bills from all entities are saved in one call, before the tasks are saved.
                if (!CollectionUtils.isEmpty(verifyBills)) {
                    //保存检核单据
                    CollaMsgVerifyBillHelper.getInstance().saveSummaryVerifyBills(verifyBills);
                }

                // 保存任务
                if (!CollectionUtils.isEmpty(tasks)) {
                    // A failed save result is rethrown so it reaches the same catch and marks the
                    // log as failed.
                    CollaResultEntity<String> saveTaskManagement = saveTaskManagement(tasks);
                    if (!saveTaskManagement.isSuccess()) {
                        throw new KDBizException(saveTaskManagement.getMsg());
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged and kept rather than rethrown, so the Future always
                // completes normally and failure is visible only in the returned result.
                log.error(e);
                errorMsg.add(e.getMessage());
            }

            // On failure the log is marked failed and the messages are returned joined by line
            // separators; otherwise it is marked successful, including the case where no task was
            // built.
            if (!errorMsg.isEmpty()) {
                fail(msgReceiveObject, errorMsg);
                return new CollaResultEntity<String>().fail(errorMsg.stream().collect(Collectors.joining(System.lineSeparator())));
            }
            success(msgReceiveObject);
            return new CollaResultEntity<String>().success(null);
        }

        /**
         * Collects the app numbers listed in the "verifyapp" field of every generated bill, and
         * getTask receives them as blackAppNumberSet. For example, bills listing apps {A, B} and
         * {B} give {A, B}; a result without "data" gives an empty set.
         */
        private Set<String> getVerifyApp(Map<String, Object> verifyBillResult, DynamicObject taskRule) {
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) MapUtils.getObject(verifyBillResult, "data", Collections.emptyList());
            List<DynamicObject> verifyBills = dataList.stream().map(item -> (DynamicObject) MapUtils.getObject(item, "verifyBill")).collect(Collectors.toList());
            Set<String> result = new HashSet<>(16);
            for (DynamicObject verifyBill : verifyBills) {
                DynamicObjectCollection verifyApp = verifyBill.getDynamicObjectCollection("verifyapp");
                if (CollectionUtils.isEmpty(verifyApp)) {
                    continue;
                }
                result.addAll(verifyApp.stream().map(item -> item.getString("fbasedataid.number")).collect(Collectors.toSet()));
            }
            return result;
        }

        /**
         * 校验任务编排、协作规则、字段规则是否可用
         *
         * @param taskRule 任务编排
         * @param bu       BU信息
         */
        private void validateTaskRule(DynamicObject taskRule, DynamicObject bu) {
            // A null arrangement means none matched this business unit, so the message names the
            // unit.
            if (taskRule == null) {
                throw new KDBizException(
                        ResManager.loadKDString("同步人员成功，发起协作失败：没有匹配到创建组织为“{0}”的协作任务编排。",
                                "TaskCenterCreateAsyncHelper_5", "swc-hpdi-business", bu.getString("name")));
            }
            String trNumber = taskRule.getString("number");
            // Problems are collected rather than thrown one by one, so a single exception reports
            // every unusable collaboration rule and field rule.
            List<String> errorMsg = new ArrayList<>(10);
            // 校验协作规则是否可用
            DynamicObjectCollection entryEntity = taskRule.getDynamicObjectCollection("entryentity");
            // The first pass groups rule ids by rule type so queryMultiClassObject can load each
            // rule entity in one query; its table is keyed by type and id.
            Map<String, Set<Long>> queryParam = new HashMap<>(); // 所有的协作规则
            for (DynamicObject entry : entryEntity) {
                String crClass = entry.getString("collaruletype");
                long crId = entry.getLong("collarule.id");
                // Rows without a rule type or id are skipped in both passes, so they are never
                // checked.
                if (SWCStringUtils.isEmpty(crClass) || crId == 0) {
                    continue;
                }

                Set<Long> crIdSet = queryParam.computeIfAbsent(crClass, item -> new HashSet<>(16));
                crIdSet.add(crId);
            }
            Table<String, Long, DynamicObject> crTable = HPDICloudCollaHelper.getInstance().queryMultiClassObject(queryParam,
                    "id,name,number,enable,status,frfieldrule.id,frfieldrule.enable,frfieldrule.status,frfieldrule.name,frfieldrule.number");
            for (DynamicObject entry : entryEntity) {
                String crClass = entry.getString("collaruletype");
                long crId = entry.getLong("collarule.id");
                if (SWCStringUtils.isEmpty(crClass) || crId == 0) {
                    continue;
                }
                DynamicObject cr = crTable.get(crClass, crId);
                // A rule that the query did not return is skipped without any error.
                if (cr == null) {
                    continue;
                }
                // Status "C" with enable "1" is the audited-and-enabled state that the message
                // requires.
                if (!"C".equalsIgnoreCase(cr.getString("status")) ||
                        !"1".equalsIgnoreCase(cr.getString("enable"))) {
                    errorMsg.add(ResManager.loadKDString("协作任务编排“{0}”所引用的协作规则“{1}”不是已审核且可用状态，请提交审核或启用后再试。",
                            "TaskCenterCreateAsyncHelper_8", "swc-hpdi-business", trNumber,
                            cr.getString("number")));
                }

                // 校验字段规则是否可用
                DynamicObjectCollection crEntry = cr.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(crEntry)) {
                    continue;
                }
                for (DynamicObject crEntryRow : crEntry) {
                    DynamicObjectCollection frEntry = crEntryRow.getDynamicObjectCollection("fieldrulesubentryentity");
                    if (CollectionUtils.isEmpty(frEntry)) {
                        continue;
                    }
                    for (DynamicObject frRow : frEntry) {
                        DynamicObject frObject = frRow.getDynamicObject("frfieldrule");
                        if (frObject == null) {
                            continue;
                        }
                        if (!"C".equalsIgnoreCase(frObject.getString("status")) ||
                                !"1".equalsIgnoreCase(frObject.getString("enable"))) {
                            errorMsg.add(ResManager.loadKDString("协作任务编排“{0}”所引用的字段规则“{1}”不是已审核且可用状态，请提交审核或启用后再试。",
                                    "TaskCenterCreateAsyncHelper_9", "swc-hpdi-business", trNumber,
                                    frObject.getString("number")));
                        }
                    }
                }
            }

            if (!CollectionUtils.isEmpty(errorMsg)) {
                // All collected problems are joined into one exception with the "person sync
                // succeeded, starting collaboration failed" prefix.
                throw new KDBizException(ResManager.loadKDString("同步人员成功，发起协作失败：{0}",
                        "TaskCenterCreateAsyncHelper_11", "swc-hpdi-business",
                        errorMsg.stream().collect(Collectors.joining(System.lineSeparator()))));
            }
        }

        /**
         * Builds the field map that the arrangement's task service turns into one task per app,
         * using the position, the matched unit and arrangement, and the apps to exclude.
         */
        private List<DynamicObject> getTask(int i, CoreHRMessageContentEntity msgEntity, DynamicObject bu, DynamicObject taskRule, Set<String> blackAppNumberSet) {
            // 获取组织及岗位信息
            // Only the depemp id is passed; the admin org and duty work role ids in the returned
            // map feed orgTeam and dutyWorkRole.
            Map<String, Object> depEmp = HPDICollaMsgServiceHelper.getInstance().getDepemp(msgEntity.getDepempId(), null, null);
            // The data service works on the arrangement's own entity so that the version
            // referenced by "sourcevid" can be loaded as taskArrangeV alongside the current
            // record.
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(taskRule.getDataEntityType().getName());
            Map<String, Object> fieldDataMap = new HashMap<>();
            fieldDataMap.put("executeType", "auto");    // 执行类型：自动执行
            fieldDataMap.put("executeSeq", i + 1);
            fieldDataMap.put("flowType", msgEntity.getFlowType());
            fieldDataMap.put("changeTime", msgEntity.getEffectTime());
            fieldDataMap.put("orgTeam", depEmp.get("adminorg_id"));
            fieldDataMap.put("dutyWorkRole", depEmp.get("dutyworkroles_id"));
            fieldDataMap.put("taskArrange", taskRule);
            fieldDataMap.put("taskArrangeV", serviceHelper.generateDynamicObject(taskRule.getLong("sourcevid"),
                    SWCHisBaseDataHelper.getSelectProperties(taskRule.getDynamicObjectType().getName())));
            fieldDataMap.put("bu", bu);
            fieldDataMap.put("msgReceiveLog", msgReceiveObject);
            fieldDataMap.put("personId", msgEntity.getPersonId());
            fieldDataMap.put("employeeId", msgEntity.getEmployeeId());
            fieldDataMap.put("blackAppNumberSet", blackAppNumberSet);

            // The depemp and company employee ids are passed alongside personId and employeeId.
            fieldDataMap.put("depempId", msgEntity.getDepempId());
            fieldDataMap.put("cmpempId", msgEntity.getComempId());

            // 根据任务编排类型选择service,调用生成协作任务
            return generateTaskCenter(fieldDataMap);

        }

        /**
         * Sets status B on the passed log object and saves it through the hpdi_msgreceive entity.
         */
        private void success(DynamicObject msgReceiveLog) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hpdi_msgreceive");
            msgReceiveLog.set("taskcreatestatus", "B");//生成成功
            serviceHelper.update(new DynamicObject[]{msgReceiveLog});
        }

        /**
         * Messages are joined by line separators and cut to the first 2000 characters before being
         * stored; for example, a 2500-character text keeps only characters 0 to 1999. An empty
         * list stores an empty string.
         */
        private void fail(DynamicObject msgReceiveLog, List<String> msgs) {
            SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hpdi_msgreceive");
            String msg = "";
            if (!CollectionUtils.isEmpty(msgs)) {
                msg = msgs.stream().collect(Collectors.joining(System.lineSeparator()));
            }
            msgReceiveLog.set("taskcreatestatus", "C");//生成失败
            if (SWCStringUtils.isNotEmpty(msg) && msg.length() > 2000) {
                msg = msg.substring(0, 2000);
            }
            msgReceiveLog.set("errormsg", msg);
            serviceHelper.update(new DynamicObject[]{msgReceiveLog});
        }

    }

    /**
     * 根据任务编排生成协作任务
     */
    public List<DynamicObject> generateTaskCenter(Map<String, Object> fieldDataMap) {
        // With a null map or no "taskArrange" entry the code stays null and is still passed to the
        // factory.
        String collaTaskEntityCode = null;
        if (fieldDataMap != null) {
            Object taskArrange = fieldDataMap.get("taskArrange");
            if (taskArrange != null) {
                collaTaskEntityCode =
                        HPDICloudCollaHelper.getInstance().matchCollaTaskNumber(((DynamicObject) taskArrange).getDataEntityType().getName());
            }
        }
        // 根据组织协作任务类型获取对应的service
        ICollaTaskService service = CollaTaskServiceFactory.getService(collaTaskEntityCode);
        // The service chosen from the arrangement's entity type builds the tasks, one per app,
        // from the field map.
        return service.createCollaTaskEachAppFromMap(fieldDataMap);
    }

    /**
     * 保存组织协作任务
     *
     * @param tasks 组织协作任务动态对象
     * @return 保存结果
     */
    public CollaResultEntity<String> saveTaskManagement(List<DynamicObject> tasks) {
        // An empty list returns a failure result instead of throwing; call only invokes this when
        // at least one task was built.
        if (tasks == null || tasks.isEmpty()) {
            return new CollaResultEntity<String>()
                    .fail(ResManager.loadKDString("同步人员成功，发起协作失败：当前没有有效的协作任务需要保存。",
                            "TaskCenterCreateAsyncHelper_7", "swc-hpdi-business", new Object[0]));
        }
        // A non-empty list is saved in one batch, and the result is returned as is.
        return TaskCenterDataHelper.batchSaveTask(tasks);
    }

    /**
     * 获取组织
     *
     * @param msgReceiveLog hpdi_msgreceive
     * @param msgEntity     消息实体
     * @return 算发薪BU
     */
    private DynamicObject getMapBU(DynamicObject msgReceiveLog, CoreHRMessageContentEntity msgEntity) {
        // The business unit is matched from the log's subscription number together with the
        // message entity.
        String msgSubNo = msgReceiveLog.getString("msgsubno");
        Map<String, Object> buMap = BUValueHelper.matchHrBu(msgSubNo, msgEntity);
        log.info("[colla]:getMapBU buMap = {}", buMap);
        if (null == buMap || buMap.isEmpty()) {
            return null;
        } else {
            return (DynamicObject) buMap.get("hrbu");
        }

    }

    /**
     * 匹配协作任务编排
     *
     * @param orgMsgReceiveCenterDyobj 接收记录中心单据
     * @param buId                     组织id
     * @return 协作任务编排单据
     */
    private DynamicObject matchTaskRuleDyobj(DynamicObject orgMsgReceiveCenterDyobj, Long buId) {
        // Reads the subscription number from the log and delegates with the default arrangement
        // entity.
        return matchTaskRuleDyobj(orgMsgReceiveCenterDyobj.getString("msgsubno"), buId);
    }

    public DynamicObject matchTaskRuleDyobj(String msgSubNo, Long buId) {
        // A null entity name makes the three-argument overload use the current task arrangement
        // entity.
        return matchTaskRuleDyobj(msgSubNo, buId, null);
    }

    /**
     * 匹配协作任务编排
     *
     * @return 协作任务编排单据
     */
    public DynamicObject matchTaskRuleDyobj(String msgSubNo, Long buId, String currentTaskArrangeName) {
        // 按创建组织、消息订阅、已审核且可用状态过滤
        if (SWCStringUtils.isEmpty(currentTaskArrangeName)) {
            // An empty name is replaced by the current arrangement number, which is then used as
            // the entity name to query.
            currentTaskArrangeName = HPDICloudCollaHelper.getInstance().getCurrentTaskArrangeNumber();
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(currentTaskArrangeName);
        // Matches on the creating unit, the subscriber's subscription number, audited status "C"
        // and enable "1", restricted to the current history version, and loads a single record.
        QFilter qFilter = new QFilter("createorg", "=", buId);
        qFilter.and(new QFilter("msgsubscriber.msgsubno", "=", msgSubNo));
        qFilter.and(new QFilter("status", "=", "C"));
        qFilter.and(new QFilter("enable", "=", "1"));
        BaseDataHisHelper.addHisCurrFilter(qFilter);// 只取当前版本

        return serviceHelper.queryOne(SWCHisBaseDataHelper.getSelectProperties(currentTaskArrangeName), new QFilter[]{qFilter});
    }

    /**
     * Writes a person change log for one message entity; a null entity writes nothing.
     */
    public void logCollaMsgForContent(CoreHRMessageContentEntity msgEntity, CloudCollaLogTypeEnum logTypeEnum){
        if(msgEntity == null){
            return;
        }

        // Insertion order keeps person, employee and depemp ids ahead of the action type; a null
        // id is stored as the text "null" by String.valueOf.
        LinkedHashMap<String, String> logParamMap = new LinkedHashMap<>(16);
        Long personId = msgEntity.getPersonId();
        Long employeeId = msgEntity.getEmployeeId();
        Long depEmpId = msgEntity.getDepempId();
        logParamMap.put(HRLogParamEnum.PARAM_PERSONID.getKey(), String.valueOf(personId));
        logParamMap.put(HRLogParamEnum.PARAM_EMPLOYEEID.getKey(), String.valueOf(employeeId));
        logParamMap.put(HRLogParamEnum.PARAM_DEPEMPID.getKey(), String.valueOf(depEmpId));
        //业务操作标识
        Long bizActionId = msgEntity.getBizActionId();
        //操作类型
        String actionType = HPDICloudCollaLogHelper.getActionTypeByNumber(bizActionId);
        // The action type is looked up from the entity's business action id and logged under its
        // own key next to the HR log parameters.
        logParamMap.put("hbss_actiontype",actionType);
        CloudCollaLogHelper.logHrPersonChange(logTypeEnum,logParamMap);
    }
}
