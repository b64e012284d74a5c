/*
 * Resolves the HR business unit for a core HR collaboration message through remote service calls.
 * matchHrBu picks a path from the collaboration functional switch. matchCdmBu asks the strategy
 * service with strategy 1050 through getBU. matchPayRollBu looks for a matching salary file
 * version and returns its org under "hrbu", falling back to getBU with 1020 when none matches.
 * getBU first finds the employee's admin org from the org relation records, then passes it with
 * the message ids to the strategy service.
 */
package kd.swc.hpdi.business.basedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.business.cloudcolla.HPDICloudCollaHelper;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.common.history.model.SWCHisBaseConstants;
import kd.swc.hsbp.common.util.SWCMServiceUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 获取bu的帮助类
 */
public class BUValueHelper {
    private static final Log log = LogFactory.getLog(BUValueHelper.class);

    /**
     * Returns null when the depemp id yields no org relation records; otherwise it returns the
     * strategy service's map as received.
     */
    public static Map<String, Object> getBU(String msgSubNo, CoreHRMessageContentEntity msgEntity, Long businessField) {
        log.info("[colla],msgSubNo = {} ,msgEntity = {}", msgSubNo, msgEntity);
        List<Map<String, Object>> empPosInfos = (List<Map<String, Object>>) SWCMServiceUtils.invokeHRMPService("hrpi", "IHRPIPersonSyncService", "listInfo",
            new Object[] {"hrpi_empposorgrel", 0L, 0L, msgEntity.getDepempId()});
        if (CollectionUtils.isEmpty(empPosInfos)) {
            return null;
        }
        Map<String, Object> empPosInfo = new HashMap<>();
        // Takes the first record that is the current version and whose datastatus is not in the
        // invalid set.
        for (Map<String, Object> empPos : empPosInfos) {
            // 是当前版本
            if ((Boolean) empPos.get("iscurrentversion") &&
                    !SWCHisBaseConstants.getInValidStatus().contains(MapUtils.getString(empPos, "datastatus"))) {
                empPosInfo = empPos;
                break;
            }
        }
        log.info("[colla],IHRPIDepempService.getEmpOrgrel = {}", empPosInfo);
        // If no record qualified, empPosInfo is still the empty map, so orgId is null and is
        // passed on as is.
        Long orgId = (Long) empPosInfo.get("adminorg_id");

        Map<String, Object> extParams = new HashMap<>(16);
        extParams.put("personId", msgEntity.getPersonId());
        extParams.put("employeeId", msgEntity.getEmployeeId());
        extParams.put("depempId", msgEntity.getDepempId());
        extParams.put("cmpempId", msgEntity.getComempId());
        // Flags the strategy call as coming from the collaboration path.
        extParams.put("isFromColla", "true");
        log.info("[colla],IHRCSStrategyService.getHrbuFromManageEmpStrategy orgId = {},businessField = {},extParams = {}", orgId, businessField, extParams);
        Map<String, Object> buMap = (Map<String, Object>) SWCMServiceUtils.invokeHRMPService("hrcs","IHRCSStrategyService","getHRBUFromManageEmpStrategyForExt",
            new Object[] {orgId, businessField, extParams});
        log.info("[colla],IHRCSStrategyService.getHrbuFromManageEmpStrategy result = {}", buMap);
        return buMap;
    }

    public static Map<String, Object> matchHrBu(String msgSubNo, CoreHRMessageContentEntity msgEntity) {
        log.info("[colla],msgSubNo = {} ,msgEntity = {}", msgSubNo, msgEntity);
        // When the switch is true the 1050 strategy is used; otherwise the salary file is tried
        // first.
        return HPDICloudCollaHelper.getInstance().getCollaCtrFunctional() ?
                matchCdmBu(msgSubNo, msgEntity) : matchPayRollBu(msgSubNo, msgEntity);
    }

    public static Map<String, Object> matchPayRollBu(String msgSubNo, CoreHRMessageContentEntity msgEntity) {
        log.info("[colla],matchPayRollBu msgSubNo = {} ,msgEntity = {}", msgSubNo, msgEntity);
        Map<String, Object> paramMap = new HashMap<>(16);
        paramMap.put("employeeId", msgEntity.getEmployeeId());
        paramMap.put("depEmpId", msgEntity.getDepempId());
        // The message's effect time is used as the end date for matching salary files.
        paramMap.put("endDate", msgEntity.getEffectTime());
        // The service takes a batch, so the single request is wrapped in a one-element list.
        List<Map<String, Object>> param = new ArrayList<>(1);
        param.add(paramMap);
        List<Map<String, Object>> result = (List<Map<String, Object>>) SWCMServiceUtils.invokeSWCService("hsas",
            "ISalaryFileService", "matchSalaryFile", new Object[] {param});
        DynamicObject queryResult = getQuerySalaryFileData(result, paramMap);

        // 匹配不到薪酬核算档案时改用1020的策略获取HR业务组织
        if (queryResult == null) {
            return getBU(msgSubNo, msgEntity, 1020L);
        }

        // The result carries only the "hrbu" key, set to the matched file version's org.
        HashMap<String, Object> resultMap = new HashMap<>(2);
        resultMap.put("hrbu", queryResult.get("org"));
        return resultMap;
    }

    public static Map<String, Object> matchCdmBu(String msgSubNo, CoreHRMessageContentEntity msgEntity) {
        log.info("[colla],matchPayRollBu msgSubNo = {} ,msgEntity = {}", msgSubNo, msgEntity);
        // 使用1050的策略获取HR业务组织
        return getBU(msgSubNo, msgEntity, 1050L);
    }

    /**
     * Returns null at every empty step: no results, a missing id, no entry for this employee and
     * depemp, no versions, or no version with a valid status.
     */
    private static DynamicObject getQuerySalaryFileData(List<Map<String, Object>> result, Map<String, Object> paraMap) {
        if (CollectionUtils.isEmpty(result)) {
            return null;
        }
        Long employeeId = (Long) paraMap.get("employeeId");
        Long depEmpId = (Long) paraMap.get("depEmpId");
        // Both ids are needed because the filter below calls equals on them.
        if (employeeId == null || depEmpId == null) {
            return null;
        }
        // Matching uses Long.equals, so an id stored in the entry as another numeric type never
        // matches.
        Optional<Map<String, Object>> first = result.stream().filter(item -> employeeId.equals(item.get("employeeId"))
                && depEmpId.equals(item.get("depEmpId"))).findFirst();
        if (!first.isPresent()) {
            return null;
        }
        List<DynamicObject> datas = (List<DynamicObject>) first.get().get("matchSalaryFileVers");
        if (CollectionUtils.isEmpty(datas)) {
            return null;
        }
        // The first valid version in the order the service returned wins; the list is not sorted
        // here.
        Optional<DynamicObject> firstData = datas.stream()
                .filter(item -> SWCHisBaseConstants.getValidStatus().contains(item.getString("datastatus")))
                .findFirst();
        if (firstData.isPresent()) {
            return firstData.get();
        }
        return null;
    }
}
