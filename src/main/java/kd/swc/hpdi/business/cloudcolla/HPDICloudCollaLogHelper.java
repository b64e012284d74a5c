/*
 * Builds ordered string parameter maps for collaboration logging and passes each one, with the
 * caller's log type, to CloudCollaLogHelper.logHrPersonChange. One entry point reads person,
 * employee, depemp and message-center fields straight from a task-center DynamicObject. It adds
 * two lookups: the action type number through getActionTypeByNumber, and the publisher number from
 * hrcs_msgsubscriber. The two map-based entry points share getCommonParamMap, which copies fixed
 * keys from the caller's map, and one of them also records the execution result. Every entry point
 * returns silently on a null input, so nothing is logged then.
 */
package kd.swc.hpdi.business.cloudcolla;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.enums.logging.HRLogParamEnum;
import kd.swc.hsbp.business.cloudcolla.CloudCollaLogHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.enums.CloudCollaLogTypeEnum;

/**
 * description: 协同中心日志打印帮助类
 *
 */
public class HPDICloudCollaLogHelper {

    /**
     * 打印协同日志，taskCenter
     *
     * @param taskCenter
     * @param logTypeEnum
     */
    public static void logCollaMsgForTaskCenter(DynamicObject taskCenter, CloudCollaLogTypeEnum logTypeEnum) {
        // A null task center is ignored rather than logged, so callers need no null check of their
        // own.
        if (taskCenter == null) {
            return;
        }
        // LinkedHashMap keeps insertion order, so the parameters reach the logger in the order
        // they are put below.
        LinkedHashMap<String, String> logParamMap = new LinkedHashMap<>(16);

        // 人员id
        Long personId = taskCenter.getLong("person.id");
        // 任职id
        Long employeeId = taskCenter.getLong("employee.id");
        // 任职经历
        Long depEmpId = taskCenter.getLong("depemp.id");
        // 消息中心编号
        String orgMsgRecvCenterNumber = taskCenter.getString("orgmsgrecvcenter.number");
        // 操作id
        Long actionId = taskCenter.getLong("orgmsgrecvcenter.msgaction.id");
        // 操作
        String actionTypeNumber = getActionTypeByNumber(actionId);
        // 构建基础参数map
        logParamMap.put(HRLogParamEnum.PARAM_PERSONID.getKey(), String.valueOf(personId));
        logParamMap.put(HRLogParamEnum.PARAM_EMPLOYEEID.getKey(), String.valueOf(employeeId));
        logParamMap.put(HRLogParamEnum.PARAM_DEPEMPID.getKey(), String.valueOf(depEmpId));
        logParamMap.put(HRLogParamEnum.PARAM_MSGNUMBER.getKey(), orgMsgRecvCenterNumber);
        // String.valueOf turns each absent Long above into the text "null", but the action type is
        // already a string and is empty when no hbss_action row matches.
        logParamMap.put("hbss_actiontype", actionTypeNumber);

        //基础数据-消息订阅集编号
        String msgSubNo = taskCenter.getString("orgmsgrecvcenter.msgsubno");
        // The publisher is found through the subscription set: the message center's msgsubno is
        // matched against the number field of hrcs_msgsubscriber, and only msgpublisher.number is
        // selected.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrcs_msgsubscriber");
        QFilter qFilter = new QFilter("number", "=", msgSubNo);
        DynamicObject queryResult = helper.queryOne("msgpublisher.number", new QFilter[]{qFilter});
        // No matching subscriber row gives an empty publisher number instead of an exception.
        String msgPubNo = queryResult == null ? "" : queryResult.getString("msgpublisher.number");

        //消息发布者编号
        logParamMap.put(HRLogParamEnum.PARAM_MSGPUBNO.getKey(), msgPubNo);
        //消息订阅集编号
        logParamMap.put(HRLogParamEnum.PARAM_MSGSUBNO.getKey(), msgSubNo);
        // The log type is passed through unchanged; this helper only assembles the parameters.
        CloudCollaLogHelper.logHrPersonChange(logTypeEnum, logParamMap);
    }

    /**
     * 打印协同日志，参数map
     *
     * @param param
     * @param logTypeEnum
     */
    public static void logCollaMsgForParamMap(Map<String, Object> param, CloudCollaLogTypeEnum logTypeEnum) {
        if (param == null) {
            return;
        }
        LinkedHashMap<String, String> logParamMap = getCommonParamMap(param);
        CloudCollaLogHelper.logHrPersonChange(logTypeEnum, logParamMap);
    }

    /**
     * 打印协同日志，参数map，含执行结果
     *
     * @param param
     * @param logTypeEnum
     */
    public static void logCollaMsgForParamMapResult(Map<String, Object> param, CloudCollaLogTypeEnum logTypeEnum) {
        if (param == null) {
            return;
        }
        LinkedHashMap<String, String> logParamMap = getCommonParamMap(param);
        // The result is read from the collaexecuteresult key but stored under cloudcolla, and a
        // missing key is logged as the text "null".
        Object executeResult = param.get("collaexecuteresult");
        logParamMap.put("cloudcolla", String.valueOf(executeResult));

        CloudCollaLogHelper.logHrPersonChange(logTypeEnum, logParamMap);
    }

    /**
     * 参数map的公用方法
     *
     * @param param
     * @return
     */
    private static LinkedHashMap<String, String> getCommonParamMap(Map<String, Object> param) {
        // Every value goes through String.valueOf, so absent keys become the text "null" instead
        // of being left out, and the map always holds these six keys in this order.
        LinkedHashMap<String, String> logParamMap = new LinkedHashMap<>(16);

        Object personIdObj = param.get("person");
        Object employeeIdObj = param.get("employee");
        Object depEmpIdObj = param.get("depemp");
        Object orgMsgRecvCenterNumberObj = param.get("orgmsgrecvcenternumber");
        Object taskCenterObj = param.get("taskCenterId");
        Object actionTypeNumberObj = param.get("actiontype");

        logParamMap.put(HRLogParamEnum.PARAM_PERSONID.getKey(), String.valueOf(personIdObj));
        logParamMap.put(HRLogParamEnum.PARAM_EMPLOYEEID.getKey(), String.valueOf(employeeIdObj));
        logParamMap.put(HRLogParamEnum.PARAM_DEPEMPID.getKey(), String.valueOf(depEmpIdObj));
        logParamMap.put(HRLogParamEnum.PARAM_MSGNUMBER.getKey(), String.valueOf(orgMsgRecvCenterNumberObj));
        logParamMap.put("taskcenterid", String.valueOf(taskCenterObj));
        logParamMap.put("hbss_actiontype", String.valueOf(actionTypeNumberObj));
        return logParamMap;
    }

    /**
     * @Description 操作标识
     **/
    public static String getActionTypeByNumber(Long actionId) {
        // Each call runs its own query against hbss_action by id, and an id with no matching row
        // yields an empty string.
        SWCDataServiceHelper actionHelper = new SWCDataServiceHelper("hbss_action");
        QFilter actionFilter = new QFilter("id", "=", actionId);
        DynamicObject actionResult = actionHelper.queryOne("id,actiontype", new QFilter[]{actionFilter});
        return actionResult == null ? "" : actionResult.getString("actiontype.number");
    }
}
