/*
 * Provides cloud-collaboration support through a lazily created singleton. It reads a cached
 * system-parameter switch, exposes the fixed task-arrangement and collaboration-task entity codes
 * and maps one to the other, runs a batched per-entity query whose results land in a Guava Table,
 * and calls the payroll accounting service to execute collaboration tasks. The class keeps no
 * mutable state, so its methods can be called in any order.
 */
package kd.swc.hpdi.business.cloudcolla;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCMServiceUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 云协作业务处理类
 */
public class HPDICloudCollaHelper {

    /**
     * 协作任务编排实体编码
     */
    private static final String TASK_ARRANGE_NUMBER = "hpdi_taskarrange";

    /**
     * 协作任务实体编码
     */
    private static final String COLLA_TASK_NUMBER = "hpdi_taskcenter";

    private HPDICloudCollaHelper() {
    }

    /**
     * Holder class: the JVM initializes INSTANCE only when getInstance first touches Load, which
     * gives lazy, thread-safe creation without locking.
     */
    private static class Load {
        private static final HPDICloudCollaHelper INSTANCE = new HPDICloudCollaHelper();
    }

    public static HPDICloudCollaHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 协作管控开关
     *
     * @return 是否开启
     */
    public boolean getCollaCtrFunctional() {
        String systemParamKey = "SWC_HPDI_COLLACTRFUNCTIONAL";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        // Reads from the parameter cache by the single key put into the search set; the check
        // below compares without regard to letter case, so TRUE also turns the switch on.
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        // 未设置时关闭
        return "true".equalsIgnoreCase(systemParam.get(systemParamKey));
    }

    /**
     * 当前协作任务编排实体编码
     *
     * @return 实体编码
     */
    public String getCurrentTaskArrangeNumber() {
        return TASK_ARRANGE_NUMBER;
    }

    /**
     * 当前协作任务实体编码
     *
     * @return 实体编码
     */
    public String getCurrentCollaTaskNumber() {
        return COLLA_TASK_NUMBER;
    }

    /**
     * 任务编排实体对应的协作任务实体编码
     *
     * @param taskArrangeEntity 任务编排实体编码
     * @return 协作任务实体编码
     */
    public String matchCollaTaskNumber(String taskArrangeEntity) {
        // 任务编排实体 -> 协作任务实体，未知的编排实体没有对应的协作任务
        return TASK_ARRANGE_NUMBER.equals(taskArrangeEntity) ? COLLA_TASK_NUMBER : null;
    }

    /**
     * 按实体批量查询数据
     *
     * @param idsByEntity 实体编码 -> ID
     * @param select      查询字段
     * @return 实体编码 -> ID -> 数据
     */
    public Table<String, Long, DynamicObject> queryMultiClassObject(Map<String, Set<Long>> idsByEntity, String select) {
        // A null input map yields an empty table rather than null, so callers can iterate the
        // result without a null check.
        Table<String, Long, DynamicObject> result = HashBasedTable.create();
        if (idsByEntity == null) {
            return result;
        }
        // 每个实体查询一次
        idsByEntity.forEach((entityName, ids) -> {
            // Entities with a null or empty ID set are skipped, so no query with an empty IN list
            // is sent and such an entity gets no row in the table.
            if (ids == null || ids.isEmpty()) {
                return;
            }
            // One query per entity; for example {A:[1,2], B:[3]} sends two queries and fills the
            // cells (A,1), (A,2) and (B,3).
            DynamicObject[] objects = new SWCDataServiceHelper(entityName).query(select, new QFilter[]{new QFilter("id", "in", ids)});
            for (DynamicObject object : objects) {
                // The column key is the loaded object's own id, so an entity/ID pair holds one
                // object even if a row came back twice.
                result.put(entityName, object.getLong("id"), object);
            }
        });
        return result;
    }

    /**
     * 调用工资核算执行协作任务
     *
     * @param param 请求参数
     * @return 任务分录ID -> 执行结果
     */
    public Map<Long, Map<String, Object>> executeCloudCollaTask(Map<String, Object> param) {
        // Delegates to IHSASService in the hsas app through SWCMServiceUtils and casts the untyped
        // return value to a map keyed by task entry ID.
        return (Map<Long, Map<String, Object>>) SWCMServiceUtils.invokeSWCService("hsas", "IHSASService", "executeCloudCollaTask",
                new Object[]{param});
    }
}
