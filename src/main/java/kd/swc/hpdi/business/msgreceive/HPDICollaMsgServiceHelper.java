/*
 * Prepares and post-processes the data a collaboration task works on, one person at a time.
 * splitMsgReceiveLog turns a message receive record into one content entity per person.
 * validateMsgEntity checks the three IDs on each entity, and runPreTask passes the entities
 * through two pre-tasks in a fixed order. getSubMsgApiData calls each subscribed API with inputs
 * taken from one entity. convertResultData renames and translates the returned fields per the
 * configured output mapping, and apiResultProcessing then keeps only the rows that belong to that
 * entity's person. The helper keeps no state of its own and is reached through a lazily built
 * singleton.
 */
package kd.swc.hpdi.business.msgreceive;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.basedata.SubApiSettingHelper;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaLogHelper;
import kd.swc.hpdi.business.service.ICollaPreTask;
import kd.swc.hpdi.business.service.impl.SalaryPersonSyncPreTaskServiceImpl;
import kd.swc.hpdi.business.service.impl.TaxPersonSyncPreTaskServiceImpl;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

/**
 * 协作消息业务处理类
 */
public class HPDICollaMsgServiceHelper {

    /**
     * Private so that the only instance is the one held by Load.
     */
    private HPDICollaMsgServiceHelper() {
    }

    /**
     * Holder class: the JVM initialises it, and so builds INSTANCE, on the first getInstance call,
     * once and under the language's class-initialisation locking.
     */
    private static class Load {
        private static final HPDICollaMsgServiceHelper INSTANCE = new HPDICollaMsgServiceHelper();
    }

    public static HPDICollaMsgServiceHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 调用订阅的API获取数据
     *
     * @param msgSubNo  消息订阅编码
     * @param msgEntity 消息内容实体
     * @param paramMap  订阅API参数配置
     * @return API编码 -> 数据
     */
    public Map<String, List<Map<String, Object>>> getSubMsgApiData(String msgSubNo, CoreHRMessageContentEntity msgEntity,
            Map<String, Object> paramMap) {
        // Result keys are the API numbers configured under apiData in paramMap. If nothing is
        // configured, an empty map is returned before any deployment settings are read.
        Map<String, List<Map<String, Object>>> result = new HashMap<>(16);
        Map<String, Map<String, Object>> apiData = (Map<String, Map<String, Object>>) paramMap.get("apiData");
        if (apiData == null || apiData.isEmpty()) {
            return result;
        }
        // 订阅API的部署信息（应用、服务、方法），按API编码
        Map<String, Map<String, Object>> apiInfos = new HashMap<>(16);
        // Deployment settings are indexed by their "number" so that each configured API can be
        // matched by its key; if two settings share a number, the later one wins.
        for (Map<String, Object> apiInfo : SubApiSettingHelper.getInstance().getSubApiSettingApiInfos(msgSubNo)) {
            apiInfos.put((String) apiInfo.get("number"), apiInfo);
        }
        Map<String, Object> msgData = msgEntity.toMap();
        for (Map.Entry<String, Map<String, Object>> api : apiData.entrySet()) {
            Map<String, Object> apiInfo = apiInfos.get(api.getKey());
            // A configured API with no deployment info aborts the whole call with a business
            // exception naming the subscription and the API, so no partial result escapes.
            if (apiInfo == null) {
                throw new KDBizException(ResManager.loadKDString("已订阅业务事件“{0}”没有找到协作API“{1}”的部署信息，请检查配置。",
                        "HPDICollaMsgServiceHelper_0", "swc-hpdi-business", new Object[]{msgSubNo, api.getKey()}));
            }
            // 入参：字段标识 -> 消息内容中来源字段的值
            Map<String, Object> input = new HashMap<>(16);
            Map<String, Map<String, Object>> inputParam = (Map<String, Map<String, Object>>) api.getValue().get("inputParam");
            // Each input parameter maps a target fieldKey to a fieldSource key in the message map;
            // a source key the message lacks gives a null input value.
            for (Map<String, Object> param : inputParam.values()) {
                input.put((String) param.get("fieldKey"), msgData.get((String) param.get("fieldSource")));
            }
            // The service is called with a single argument, the input map, using the app, service
            // and method from the deployment info; the return value is cast to a list of rows.
            List<Map<String, Object>> rows = (List<Map<String, Object>>) SWCMServiceUtils.invokeHRMPService(
                    (String) apiInfo.get("bizapp"), (String) apiInfo.get("service"), (String) apiInfo.get("method"), new Object[]{input});
            // A null return is stored as an empty list, so every configured API has a non-null
            // entry for later steps to iterate.
            result.put(api.getKey(), rows == null ? new ArrayList<>() : rows);
        }
        return result;
    }

    /**
     * 按输出参数映射转换API数据
     *
     * @param apiResultData API编码 -> 数据
     * @param paramMap      订阅API参数配置
     * @return 转换后的数据
     */
    public Map<String, Object> convertResultData(Map<String, List<Map<String, Object>>> apiResultData,
            Map<String, Object> paramMap) {
        Map<String, Object> result = new HashMap<>(16);
        Map<String, Map<String, Object>> apiData = (Map<String, Map<String, Object>>) paramMap.get("apiData");
        // Missing API results or a missing apiData configuration yields an empty map.
        if (apiResultData == null || apiData == null) {
            return result;
        }
        for (Map.Entry<String, List<Map<String, Object>>> apiResult : apiResultData.entrySet()) {
            Map<String, Object> apiParam = apiData.get(apiResult.getKey());
            // 没有输出参数映射的API不参与转换
            Map<String, Map<String, Object>> outputParam =
                    apiParam == null ? null : (Map<String, Map<String, Object>>) apiParam.get("outputParam");
            // APIs with no configuration entry or no outputParam mapping are left out of the
            // result entirely.
            if (outputParam == null) {
                continue;
            }
            List<Map<String, Object>> rows = new ArrayList<>(apiResult.getValue().size());
            for (Map<String, Object> apiRow : apiResult.getValue()) {
                Map<String, Object> row = new HashMap<>(outputParam.size());
                for (Map<String, Object> output : outputParam.values()) {
                    String apiFieldKey = (String) output.get("apiFieldKey");
                    String mapFieldKey = (String) output.get("mapFieldKey");
                    // When no target key is configured, the key derived by SubApiSettingHelper
                    // from the API field key is used instead.
                    if (SWCStringUtils.isEmpty(mapFieldKey)) {
                        mapFieldKey = SubApiSettingHelper.getInstance().getMapFiledKey(apiFieldKey);
                    }
                    Object value = apiRow.get(apiFieldKey);
                    // 转换规则为基础数据时，取基础数据的编码
                    String mapBasedata = (String) output.get("mapBasedata");
                    // For a base-data mapping, the API value is taken as a record ID and replaced
                    // by that record's number. An ID with no matching record becomes null. This
                    // costs one query per mapped field per row.
                    if (!SWCStringUtils.isEmpty(mapBasedata) && value != null) {
                        DynamicObject basedata = new SWCDataServiceHelper(mapBasedata).queryOne("id,number",
                                new QFilter[]{new QFilter("id", "=", value)});
                        value = basedata == null ? null : basedata.getString("number");
                    }
                    row.put(mapFieldKey, value);
                }
                rows.add(row);
            }
            // 转换为目标对象时按目标对象编码归集，否则按API编码
            String key = Boolean.TRUE.equals(apiParam.get("isConvertObject")) ? (String) apiParam.get("targetObject") : apiResult.getKey();
            ((List<Map<String, Object>>) result.computeIfAbsent(key, k -> new ArrayList<>())).addAll(rows);
        }
        // Rows are grouped under targetObject only when isConvertObject is Boolean true; otherwise
        // they stay under the API key. APIs that share a target therefore merge: for example, APIs
        // A and B both targeting X, with 2 and 3 rows, give X -> 5 rows.
        return result;
    }

    /**
     * 将消息接收记录拆分为每人一条消息内容
     *
     * @param msgReceiveLog 消息接收记录
     * @return 消息内容实体
     */
    public List<CoreHRMessageContentEntity> splitMsgReceiveLog(DynamicObject msgReceiveLog) {
        // 消息内容为JSON数组，每人一个对象
        String msgContent = msgReceiveLog.getString("msgcontent");
        // Empty content gives an immutable empty list, so callers must not add to it.
        if (SWCStringUtils.isEmpty(msgContent)) {
            return Collections.emptyList();
        }
        // The content is parsed as a JSON array, with each element becoming one entity.
        List<CoreHRMessageContentEntity> msgEntities = JSON.parseArray(msgContent, CoreHRMessageContentEntity.class);
        // 未带业务操作的人员取接收记录的业务操作
        for (CoreHRMessageContentEntity msgEntity : msgEntities) {
            // Only entities without an action take the record's action ID; an action already
            // present in the content is kept.
            if (msgEntity.getBizActionId() == null) {
                msgEntity.setBizActionId(msgReceiveLog.getLong("msgaction.id"));
            }
        }
        return msgEntities;
    }

    /**
     * 执行前置任务（同步计薪人员、个税人员）
     *
     * @param msgEntities 消息内容实体
     * @return 执行结果
     */
    public ResponseDTO<String> runPreTask(List<CoreHRMessageContentEntity> msgEntities) {
        // 先同步计薪人员，再同步个税人员；第一个失败即返回
        List<ICollaPreTask> preTasks = Arrays.asList(new SalaryPersonSyncPreTaskServiceImpl(), new TaxPersonSyncPreTaskServiceImpl());
        // Both pre-tasks receive the same entity list in order. The first failure returns its
        // error message at once, so the tax-person sync never runs after a failed salary-person
        // sync.
        for (ICollaPreTask preTask : preTasks) {
            ResponseDTO<Map<String, Object>> preTaskResult = preTask.execute(msgEntities);
            if (!preTaskResult.isSuccess()) {
                return ResponseDTO.error(null, preTaskResult.getErrorMsg());
            }
        }
        return ResponseDTO.success(null);
    }

    /**
     * 校验消息内容实体
     *
     * @param msgEntity 消息内容实体
     * @return 校验结果，success 及失败时的 msg
     */
    public Map<String, Object> validateMsgEntity(CoreHRMessageContentEntity msgEntity) {
        List<String> missingIds = new ArrayList<>(3);
        // An ID counts as missing when it is null or 0. For example, personId 5, employeeId null
        // and depempId 0 give success false with a msg listing "employeeId,depempId".
        if (isEmptyId(msgEntity.getPersonId())) {
            missingIds.add("personId");
        }
        if (isEmptyId(msgEntity.getEmployeeId())) {
            missingIds.add("employeeId");
        }
        if (isEmptyId(msgEntity.getDepempId())) {
            missingIds.add("depempId");
        }
        Map<String, Object> result = new HashMap<>(4);
        // The success key is always present; msg is added only on failure.
        result.put("success", missingIds.isEmpty());
        if (!missingIds.isEmpty()) {
            result.put("msg", ResManager.loadKDString("消息内容缺少{0}，无法发起协作。", "HPDICollaMsgServiceHelper_10",
                    "swc-hpdi-business", String.join(",", missingIds)));
        }
        return result;
    }

    private boolean isEmptyId(Long id) {
        return id == null || id == 0L;
    }

    /**
     * 查询任职经历
     *
     * @param depempId  任职经历ID
     * @param date      查询日期
     * @param selectFields 查询字段
     * @return 任职经历数据
     */
    public Map<String, Object> getDepemp(Long depempId, Date date, String selectFields) {
        // An empty ID, or an ID with no employment record, gives an immutable empty map. Otherwise
        // the whole record is flattened by TaskCenterDataHelper.toMap.
        if (isEmptyId(depempId)) {
            return Collections.emptyMap();
        }
        DynamicObject depemp = new SWCDataServiceHelper("hrpi_depemp").queryOne(depempId);
        // 基础数据字段以“字段_id”取ID，如 adminorg_id
        return depemp == null ? Collections.emptyMap() : TaskCenterDataHelper.toMap(depemp);
    }

    /**
     * 查询人事变动记录明细
     *
     * @param recordId 变动记录ID
     * @return 实体编码 -> 明细
     */
    public Map<String, List<Map<String, Object>>> queryHrpfChgRecordDetail(Long recordId) {
        // An empty ID, or an unknown change record, gives an immutable empty map.
        if (isEmptyId(recordId)) {
            return Collections.emptyMap();
        }
        DynamicObject chgRecord = new SWCDataServiceHelper("hrpf_chgrecord").queryOne(recordId);
        if (chgRecord == null) {
            return Collections.emptyMap();
        }
        // 明细按实体归集
        Map<String, List<Map<String, Object>>> result = new HashMap<>(16);
        for (DynamicObject detail : chgRecord.getDynamicObjectCollection("entryentity")) {
            // Detail rows that share an entitynumber are collected into one list in entry order.
            result.computeIfAbsent(detail.getString("entitynumber"), key -> new ArrayList<>(10)).add(TaskCenterDataHelper.toMap(detail));
        }
        return result;
    }

    /**
     * API结果处理，保留属于消息人员的数据
     *
     * @param convertedApiResultData 转换后的API数据
     * @param msgEntity              消息内容实体
     * @param apiIdNumberMap         API ID -> API编码
     * @return 处理后的数据
     */
    public Map<String, Object> apiResultProcessing(Map<String, Object> convertedApiResultData,
            CoreHRMessageContentEntity msgEntity, Map<Long, String> apiIdNumberMap) {
        Map<String, Object> result = new HashMap<>(16);
        if (convertedApiResultData == null) {
            return result;
        }
        // 人员API的数据以自身ID标识人员，其他API的数据以人员字段标识
        String personApiNumber = apiIdNumberMap == null ? null : apiIdNumberMap.get(TaskCenterExecuteAsyncHelper.PERSON_API_ID);
        // The person ID is compared as text, so row values of any type match through
        // String.valueOf; a null person ID becomes the text "null".
        String personId = String.valueOf(msgEntity.getPersonId());
        convertedApiResultData.forEach((key, value) -> {
            // Non-list values are passed through unchanged.
            if (!(value instanceof List)) {
                result.put(key, value);
                return;
            }
            // Rows from the person API are matched on boid, then id; all other rows on person,
            // person_id, then personid. When apiIdNumberMap is null, no key matches the person
            // API, so every list uses the person-field keys.
            String[] personKeys = key.equals(personApiNumber) ? new String[]{"boid", "id"} : new String[]{"person", "person_id", "personid"};
            List<Map<String, Object>> rows = new ArrayList<>(10);
            for (Map<String, Object> row : (List<Map<String, Object>>) value) {
                if (isPersonRow(row, personKeys, personId)) {
                    rows.add(row);
                }
            }
            result.put(key, rows);
        });
        return result;
    }

    /**
     * 数据的第一个人员字段等于消息人员时属于该人员；没有人员字段的数据保留
     */
    private boolean isPersonRow(Map<String, Object> row, String[] personKeys, String personId) {
        // Only the first non-null key decides. For example, with personId "7", {person: null,
        // person_id: 7} is kept through person_id, while {person: 8, person_id: 7} is dropped
        // because person is checked first.
        for (String personKey : personKeys) {
            Object value = row.get(personKey);
            if (value != null) {
                return personId.equals(String.valueOf(value));
            }
        }
        return true;
    }

    /**
     * 任务结束后的其他流程
     *
     * @param taskCenters 协作任务
     */
    public void executeOtherFlowInTasks(DynamicObject[] taskCenters) {
        // 记录任务的执行结果
        for (DynamicObject taskCenter : taskCenters) {
            // Each task produces its own log call. The parameters carry the task's person,
            // employee and employment IDs, its receive-record number and its own ID.
            Map<String, Object> param = new HashMap<>(16);
            param.put("person", taskCenter.getLong("person.id"));
            param.put("employee", taskCenter.getLong("employee.id"));
            param.put("depemp", taskCenter.getLong("depemp.id"));
            param.put("orgmsgrecvcenternumber", taskCenter.getString("orgmsgrecvcenter.number"));
            param.put("taskCenterId", taskCenter.getLong("id"));
            // The action type is resolved from the message action ID of the task's receive record.
            param.put("actiontype", HPDICloudCollaLogHelper.getActionTypeByNumber(taskCenter.getLong("orgmsgrecvcenter.msgaction.id")));
            // The task's execution status is logged as the collaboration result.
            param.put("collaexecuteresult", taskCenter.getString("taskexecutestatus"));
            HPDICloudCollaLogHelper.logCollaMsgForParamMapResult(param, CloudCollaLogTypeEnum.TYPE_TASK_CENTEREXECUTE);
        }
    }
}
