package kd.swc.hpdi.business.cloudcolla;

import com.google.common.collect.Table;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 云协作业务处理类
 */
public class HPDICloudCollaHelper {

    private static final String ISSUE_6 = "issue 6: Collaboration set-up";

    private static final String ISSUE_7 = "issue 7: Collaboration tasks";

    private HPDICloudCollaHelper() {
    }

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
        throw new UnsupportedOperationException(ISSUE_6);
    }

    /**
     * 当前协作任务编排实体编码
     *
     * @return 实体编码
     */
    public String getCurrentTaskArrangeNumber() {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 当前协作任务实体编码
     *
     * @return 实体编码
     */
    public String getCurrentCollaTaskNumber() {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 任务编排实体对应的协作任务实体编码
     *
     * @param taskArrangeEntity 任务编排实体编码
     * @return 协作任务实体编码
     */
    public String matchCollaTaskNumber(String taskArrangeEntity) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 按实体批量查询数据
     *
     * @param idsByEntity 实体编码 -> ID
     * @param select      查询字段
     * @return 实体编码 -> ID -> 数据
     */
    public Table<String, Long, DynamicObject> queryMultiClassObject(Map<String, Set<Long>> idsByEntity, String select) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 调用工资核算执行协作任务
     *
     * @param param 请求参数
     * @return 任务分录ID -> 执行结果
     */
    public Map<Long, Map<String, Object>> executeCloudCollaTask(Map<String, Object> param) {
        throw new UnsupportedOperationException(ISSUE_7);
    }
}
