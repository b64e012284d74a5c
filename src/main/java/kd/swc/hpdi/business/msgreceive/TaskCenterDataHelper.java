package kd.swc.hpdi.business.msgreceive;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CollaResultEntity;

/**
 * 协作任务数据处理类
 */
public class TaskCenterDataHelper {

    private static final String ISSUE_7 = "issue 7: Collaboration tasks";

    /**
     * 协作任务实体编码
     */
    private final String entityNumber;

    public TaskCenterDataHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * 批量保存协作任务
     *
     * @param tasks 协作任务
     * @return 保存结果
     */
    public static CollaResultEntity<String> batchSaveTask(List<DynamicObject> tasks) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 查询消息接收记录的全部协作任务
     *
     * @param entityNumber 协作任务实体编码
     * @param msgCenterId  消息接收记录ID
     * @return 协作任务数据
     */
    public List<Map<String, Object>> queryAllTaskCenterByMsgId(String entityNumber, Long msgCenterId) {
        throw new UnsupportedOperationException(ISSUE_7);
    }
}
