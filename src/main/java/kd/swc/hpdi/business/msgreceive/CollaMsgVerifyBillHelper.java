/*
 * Builds and stores manual verification bills for collaboration messages. getTaskVerifyConfig and
 * generateVerifyBill both read the task arrangement's entries and keep those flagged for manual
 * verification that have a non-zero collaboration rule. generateVerifyBill creates an unsaved bill
 * listing the apps to verify, or reports NO_VERIFY when no app needs it, and
 * saveSummaryVerifyBills saves the bills taken from such results.
 * getAllVerifyBillDataForTaskExecute loads a saved bill and converts it with
 * TaskCenterDataHelper.toMap.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.util.CollectionUtils;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 协作核对单业务处理类
 */
public class CollaMsgVerifyBillHelper {

    /**
     * 核对单实体编码
     */
    private static final String VERIFY_BILL_NUMBER = "hpdi_verifybill";

    private CollaMsgVerifyBillHelper() {
    }

    private static class Load {
        private static final CollaMsgVerifyBillHelper INSTANCE = new CollaMsgVerifyBillHelper();
    }

    public static CollaMsgVerifyBillHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 任务编排中需人工核对的配置
     *
     * @param taskRule 任务编排
     * @return 协作规则ID -> 应用编码
     */
    public Map<Long, String> getTaskVerifyConfig(DynamicObject taskRule) {
        DynamicObjectCollection entryEntity = taskRule.getDynamicObjectCollection("entryentity");
        // An arrangement without entries gets an immutable empty map, so callers cannot add to
        // that result.
        if (CollectionUtils.isEmpty(entryEntity)) {
            return Collections.emptyMap();
        }
        Map<Long, String> result = new LinkedHashMap<>(16);
        for (DynamicObject entry : entryEntity) {
            long collaRuleId = entry.getLong("collarule.id");
            // An entry needs both the manual-verify flag and a rule, so a flagged entry with rule
            // 0 is skipped; two entries with the same rule keep the later app number.
            if (entry.getBoolean("ismanualverify") && collaRuleId != 0) {
                result.put(collaRuleId, entry.getString("app.number"));
            }
        }
        return result;
    }

    /**
     * 生成核对单（未保存）
     *
     * @param taskRule      任务编排
     * @param msgReceiveLog 消息接收记录
     * @param msgEntity     消息内容实体
     * @param bu            业务单元
     * @param seq           序号
     * @return 生成结果，success、code、data 及失败时的 msg
     */
    public Map<String, Object> generateVerifyBill(DynamicObject taskRule, DynamicObject msgReceiveLog,
            CoreHRMessageContentEntity msgEntity, DynamicObject bu, int seq) {
        Map<String, Object> result = new HashMap<>(16);
        // success is true on every path here; the code field tells callers whether a bill was
        // built.
        result.put("success", Boolean.TRUE);
        // 需人工核对的应用
        Set<Long> verifyAppIds = new LinkedHashSet<>(16);
        for (DynamicObject entry : taskRule.getDynamicObjectCollection("entryentity")) {
            if (entry.getBoolean("ismanualverify") && entry.getLong("collarule.id") != 0) {
                // Apps are collected by ID in a LinkedHashSet, so an app named in several entries
                // becomes one verification row.
                verifyAppIds.add(entry.getLong("app.id"));
            }
        }
        if (verifyAppIds.isEmpty()) {
            result.put("code", "NO_VERIFY");
            result.put("data", Collections.emptyList());
            return result;
        }
        DynamicObject verifyBill = new SWCDataServiceHelper(VERIFY_BILL_NUMBER).generateEmptyDynamicObject();
        // The bill number joins the receive log number and the sequence; for example, log MR001
        // with seq 2 gives MR001-2.
        verifyBill.set("number", msgReceiveLog.getString("number") + "-" + seq);
        verifyBill.set("seq", seq);
        verifyBill.set("person", msgEntity.getPersonId());
        verifyBill.set("employee", msgEntity.getEmployeeId());
        verifyBill.set("depemp", msgEntity.getDepempId());
        verifyBill.set("org", bu);
        verifyBill.set("taskarrange", taskRule);
        verifyBill.set("orgmsgrecvcenter", msgReceiveLog);
        // 待核对
        verifyBill.set("verifystatus", "A");
        verifyBill.set("createtime", new Date());
        DynamicObjectCollection verifyApp = verifyBill.getDynamicObjectCollection("verifyapp");
        for (Long appId : verifyAppIds) {
            // Each app becomes one new row of the verifyapp collection.
            verifyApp.addNew().set("fbasedataid_id", appId);
        }
        // The bill is wrapped in a one-item list under the key verifyBill, the key
        // saveSummaryVerifyBills reads back.
        Map<String, Object> billData = new HashMap<>(2);
        billData.put("verifyBill", verifyBill);
        List<Map<String, Object>> data = new ArrayList<>(1);
        data.add(billData);
        result.put("code", "MUST_VERIFY");
        result.put("data", data);
        return result;
    }

    /**
     * 保存核对单
     *
     * @param verifyBills 核对单数据
     */
    public void saveSummaryVerifyBills(List<Map<String, Object>> verifyBills) {
        // Pulls the object stored under verifyBill out of each map, the key generateVerifyBill
        // uses, and saves all of them in one call.
        DynamicObject[] bills = verifyBills.stream().map(item -> (DynamicObject) item.get("verifyBill")).toArray(DynamicObject[]::new);
        new SWCDataServiceHelper(VERIFY_BILL_NUMBER).save(bills);
    }

    /**
     * 任务执行所需的核对单数据
     *
     * @param sumVerifyBillId 核对单ID
     * @return 核对单数据
     */
    public Map<String, Object> getAllVerifyBillDataForTaskExecute(Long sumVerifyBillId) {
        // A null or zero ID returns an immutable empty map without a query, and so does an ID that
        // matches no bill.
        if (sumVerifyBillId == null || sumVerifyBillId == 0L) {
            return Collections.emptyMap();
        }
        DynamicObject verifyBill = new SWCDataServiceHelper(VERIFY_BILL_NUMBER).queryOne(sumVerifyBillId);
        return verifyBill == null ? Collections.emptyMap() : TaskCenterDataHelper.toMap(verifyBill);
    }
}
