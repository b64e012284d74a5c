/*
 * Wraps remote calls to the payroll services ("hsas", "hsbs") and the HR master-data services
 * ("hrpi", "hrcs") in static methods. Each method packs its arguments into one Object[] and casts
 * the untyped reply to the type it declares. The write calls (sync, sync by salary file, flag
 * update, delete, rollback) each run in a new transaction and log the request and reply. They
 * commit on success; on any exception they mark rollback, log it and return an empty map instead
 * of throwing. The read calls pass straight through with no transaction or error handling, so
 * remote failures and cast errors reach the caller.
 */
package kd.swc.hpdi.business.util;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.sdk.annotation.SdkDeprecated;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

/**
 * 调用SWC及HRMP微服务的工具类
 */
@SdkDeprecated
public class HPDIServiceUtils {

    /**
     * The logger is the only static state; every write call logs a begin line, an end line and any
     * error through it.
     */
    private static final Log logger = LogFactory.getLog(HPDIServiceUtils.class);

    /**
     * 同步业务数据至核算中心，在独立事务中执行，失败时回滚并返回空结果
     *
     * @param params 业务数据集合，"data" 为待同步数据列表
     */
    public static Map<String, Object> synBizData(Map<String, Object> params) {
        // TX.requiresNew starts a transaction of its own, so commit or rollback here is separate
        // from any transaction the caller holds.
        TXHandle txHandle = TX.requiresNew();
        try {
            // The timestamp is used only as a key that ties the begin and end log lines of one
            // call together.
            long currTime = System.currentTimeMillis();
            // The cast requires "data" to be a List. A missing key or another type throws here, is
            // caught below, and ends in rollback and an empty result before any remote call is
            // made.
            int dataSize = ((List) params.get("data")).size();
            // JSON.toJSON writes the whole payload to the log, so log size grows with the number
            // of rows sent.
            logger.info("HPDIServiceUtils.synBizData...{}..begin...params.size={}...params={}", currTime, dataSize, JSON.toJSON(params));
            Map<String, Object> result = (Map) SWCMServiceUtils
                    .invokeSWCService("hsas", "IBizDataService", "synBizData", new Object[]{params});
            logger.info("HPDIServiceUtils.synBizData...{}..end.....params.size={}...result={}", currTime, dataSize, JSON.toJSON(result));
            // The commit is reached only after the remote call has returned and its reply has been
            // logged.
            txHandle.commit();
            return result;
        } catch (Exception e) {
            // The handle is marked for rollback but not closed here; closing is left to the
            // finally block so it happens on both paths.
            txHandle.markRollback();
            logger.error("HPDIServiceUtils-synBizData-error...", e);
        } finally {
            // On success the finally block runs after the return value has already been computed,
            // so the handle is always closed once.
            txHandle.close();
        }
        // Reached only after an exception. Callers get an empty map (initial capacity 16) rather
        // than an exception, so they should check the map's content, not catch errors.
        return new HashMap<>(16);
    }

    /**
     * 按薪资档案同步业务数据，在独立事务中执行，失败时回滚并返回空结果
     *
     * @param params 业务数据集合，"data" 为待同步数据列表
     */
    public static Map<String, Object> synBizDataBySalaryFile(Map<String, Object> params) {
        // Same transaction, logging and fallback pattern as synBizData; only the remote method
        // name and log tags differ.
        TXHandle txHandle = TX.requiresNew();
        try {
            long currTime = System.currentTimeMillis();
            int dataSize = ((List) params.get("data")).size();
            logger.info("HPDIServiceUtils.synBizDataBySalaryFile...{}..begin...params.size={}...params={}", currTime, dataSize, JSON.toJSON(params));
            Map<String, Object> result = (Map) SWCMServiceUtils
                    .invokeSWCService("hsas", "IBizDataService", "synBizDataBySalaryFile", new Object[]{params});
            logger.info("HPDIServiceUtils.synBizDataBySalaryFile...{}..end.....params.size={}...result={}", currTime, dataSize, JSON.toJSON(result));
            txHandle.commit();
            return result;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("HPDIServiceUtils-synBizDataBySalaryFile-error...", e);
        } finally {
            txHandle.close();
        }
        return new HashMap<>(16);
    }

    //实时查询期间的使用情况
    public static Map<String, Object> queryUsagePeriod(Map<String, Object> paramMap) {
        // No transaction and no catch, so a remote failure propagates to the caller, and so does a
        // reply that is not a Map.
        return (Map) SWCMServiceUtils
                .invokeSWCService("hsas", "IBizDataService", "queryUsagePeriod",
                        new Object[]{paramMap});
    }

    //查询主数据的流程时间
    public static Map<String, Object> queryPayNodeTime(Map<String, Object> paramMap) {
        // Takes a single parameter map and sends it to IHSASService, not IBizDataService.
        return (Map) SWCMServiceUtils
                .invokeSWCService("hsas", "IHSASService", "queryPayNodeTime",
                        new Object[]{paramMap});
    }

    //批量查询主数据的流程时间
    public static Map<String, Object> queryPayNodeTimes(List<Map<String, Object>> paramMaps) {
        // The whole list goes as one argument, so every item is answered by one remote call and
        // one merged map.
        return (Map) SWCMServiceUtils
                .invokeSWCService("hsas", "IHSASService", "queryPayNodeTimes",
                        new Object[]{paramMaps});
    }

    //更新数据是否进入核算中心的标志
    public static Map<String, Object> updateBlsed(Map<String, Object> paramMap) {
        // Unlike the two sync methods, nothing is read from paramMap before the call, so no local
        // check can fail early.
        TXHandle txHandle = TX.requiresNew();
        try {
            long currTime = System.currentTimeMillis();
            logger.info("HPDIServiceUtils.updateBlsed...{}..begin......params={}", currTime, JSON.toJSON(paramMap));
            Map<String, Object> result = (Map) SWCMServiceUtils.invokeSWCService("hsas", "IBizDataService", "updateBlsed", new Object[]{paramMap});
            logger.info("HPDIServiceUtils.updateBlsed...{}..end........result={}", currTime, JSON.toJSON(result));
            txHandle.commit();
            return result;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("HPDIServiceUtils-updateBlsed-error...", e);
        } finally {
            txHandle.close();
        }
        return new HashMap<>(16);
    }

    //根据期间信息、数据条件实时查询数据使用情况
    public static Map<String, Object> queryUsageCount(Map<String, Object> paramMap) {
        // Plain pass-through read with no transaction; its errors reach the caller.
        return (Map) SWCMServiceUtils
                .invokeSWCService("hsas", "IBizDataService", "queryUsageCount",
                        new Object[]{paramMap});
    }

    /**
     * 删除业务数据
     *
     * @param paramMap 删除条件
     */
    public static Map<String, Object> deleteBizData(Map<String, Object> paramMap) {
        // Same transactional pattern as updateBlsed, used here for deletion.
        TXHandle txHandle = TX.requiresNew();
        try {
            long currTime = System.currentTimeMillis();
            logger.info("HPDIServiceUtils.deleteBizData...{}..begin......params={}", currTime, JSON.toJSON(paramMap));
            // The local name deleteBizData maps to the remote method "delBizData".
            Map<String, Object> result = (Map) SWCMServiceUtils.invokeSWCService("hsas", "IBizDataService", "delBizData", new Object[]{paramMap});
            logger.info("HPDIServiceUtils.deleteBizData...{}..end........result={}", currTime, JSON.toJSON(result));
            txHandle.commit();
            return result;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("HPDIServiceUtils-deleteBizData-error...", e);
        } finally {
            txHandle.close();
        }
        return new HashMap<>(16);
    }

    //回滚业务数据
    public static Map<String, Object> deleteBizDataForCircle(Map<String, Object> paramMap) {
        // Same transactional pattern, used here for rollback.
        TXHandle txHandle = TX.requiresNew();
        try {
            long currTime = System.currentTimeMillis();
            logger.info("HPDIServiceUtils.deleteBizDataForCircle...{}..begin......params={}", currTime, JSON.toJSON(paramMap));
            // The remote method called is "rollBackBizData", not a delete.
            Map<String, Object> result = (Map) SWCMServiceUtils.invokeSWCService("hsas", "IBizDataService", "rollBackBizData", new Object[]{paramMap});
            logger.info("HPDIServiceUtils.deleteBizDataForCircle...{}..end........result={}", currTime, JSON.toJSON(result));
            txHandle.commit();
            return result;
        } catch (Exception e) {
            txHandle.markRollback();
            logger.error("HPDIServiceUtils-deleteBizDataForCircle-error...", e);
        } finally {
            txHandle.close();
        }
        return new HashMap<>(16);
    }


    //查询被授权的组织
    public static AuthorizedOrgResult getAuthorizedAdminOrgs() throws KDBizException {
        // Passes fixed identifiers together with the entity "hpdi_bizdatabillent" and the property
        // path "empposorgrel.adminorg". A KDBizException from the helper is passed on unchanged.
        return SWCPermissionServiceHelper.getAuthorizedAdminOrgs("0NXW1VOPH+QV", "hpdi_bizdatabillent", "47150e89000000ac", "empposorgrel.adminorg");
    }


    //查询业务数据规则
    public static Map<String, Object> getBizDataRuleObj(QFilter filter) {
        // The QFilter object itself is sent to the hsbs service.
        return (Map<String, Object>) SWCMServiceUtils
                .invokeSWCService("hsbs", "IHSBSService", "getBizDataRuleObj",
                        new Object[]{filter});
    }

    //获取业务数据编号
    @SdkDeprecated
    public static List<String> getBizDataCodes(String businessType, int rowNum) {
        // businessType and rowNum are passed in that order. The reply goes through an unchecked
        // raw List cast, so a wrong element type fails only when an element is used.
        return (List) SWCMServiceUtils
                .invokeSWCService("hsbs", "IHSBSBizDataCodeService", "getBizDataCodes",
                        new Object[]{businessType, rowNum});
    }

    //通用的查询人员信息接口服务方法
    @SdkDeprecated
    public static DynamicObject[] listFieldsFilterInfo(
            String selectFields, QFilter qFilter, String entityName) {
        // Uses invokeHRMPService, so the call goes to the HR service "hrpi" rather than a payroll
        // service. The arguments keep the order selectFields, qFilter, entityName.
        return
                (DynamicObject[]) SWCMServiceUtils
                        .invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listFieldsFilterInfo", new Object[]{
                                selectFields, qFilter, entityName
                        });
    }

    //批量查询人员任职经历信息
    public static List<Map<String, Object>> listEmpOrgrels(List<Long> personIds) {
        // The whole list of person IDs goes in one call to IHRPIDepempService.listEmpOrgrels.
        return
                (List) SWCMServiceUtils
                        .invokeHRMPService("hrpi", "IHRPIDepempService", "listEmpOrgrels", new Object[]{
                                personIds
                        });
    }

    /**
     * 查询人员任职记录
     * @param personIds 人员ID集合
     */
    public static List<Map<String, Object>> listDataEmpOrgrels(List<Long> personIds) {
        // Same service as listEmpOrgrels, but calls the separate remote method listDataEmpOrgrels.
        return
                (List) SWCMServiceUtils
                        .invokeHRMPService("hrpi", "IHRPIDepempService", "listDataEmpOrgrels", new Object[]{
                                personIds
                        });
    }


    //查询数据条件关联信息
    public static Map<String, Object> getBizItemGroupData(List<Long> bizItemGroupIds) {
        // The ID list is sent as one argument; the map returned is cast without checking.
        return (Map<String, Object>) SWCMServiceUtils
                .invokeSWCService("hsbs", "IHSBSService", "getBizItemGroupData",
                        new Object[]{bizItemGroupIds});
    }


    //根据数据条件ID集合查询数据条件记录动态对象集合
    @SdkDeprecated
    public static DynamicObject[] getBizItemGroupById(List<Long> bizItemGroupIds) {
        // Same hsbs service as getBizItemGroupData, but the reply is cast to a DynamicObject
        // array.
        return (DynamicObject[]) SWCMServiceUtils
                .invokeSWCService("hsbs", "IHSBSService", "getBizItemGroupById",
                        new Object[]{bizItemGroupIds});
    }

    //根据期间信息查询数据
    public static DynamicObject[] queryPeriodData(List<Long> usagePeriodIds) {
        // All usage-period IDs are sent in one call; the reply is cast to a DynamicObject array.
        return (DynamicObject[]) SWCMServiceUtils
                .invokeSWCService("hsbs", "IHSBSService", "queryPeriodData",
                        new Object[]{usagePeriodIds});
    }


    //根据组织与业务类型获取HR业务单元
    public static List<Map<String, Long>> getHrBuByBusinessType(Map<Long, Set<Long>> param, Long businessObjectId) {
        // The organization-to-IDs map goes first and businessObjectId second, matching the remote
        // method's order. The reply is cast without checking.
        return (List<Map<String, Long>>) SWCMServiceUtils
                .invokeHRMPService("hrcs",
                        "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{param, businessObjectId});
    }


    /**
     * 根据人员id查询人员主要任职记录
     * @param personId 人员ID
     */
    public static Map<String, Object> getPrimaryEmpposorgrel(Long personId) {
        // The single personId is wrapped in an Object[] and sent to IHRPIPersonService.
        return (Map<String, Object>) SWCMServiceUtils
                .invokeHRMPService("hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel", new Object[]{personId});
    }


    /**
     * 根据人员信息匹配薪资档案
     */
    public static List<Map<String, Object>> matchSalaryFileByPerson(List<Map<String, Object>> contextBasicInfos) {
        // The whole list of person contexts goes to ISalaryFileService in one call; the matched
        // list is cast without checking.
        return (List<Map<String, Object>>) SWCMServiceUtils.invokeSWCService("hsas", "ISalaryFileService", "matchSalaryFileByPerson"
                , new Object[]{contextBasicInfos});
    }

}
