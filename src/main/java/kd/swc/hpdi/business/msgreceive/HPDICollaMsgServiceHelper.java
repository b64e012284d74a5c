package kd.swc.hpdi.business.msgreceive;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;

/**
 * 协作消息业务处理类
 */
public class HPDICollaMsgServiceHelper {

    private static final String ISSUE_6 = "issue 6: Collaboration set-up";

    private static final String ISSUE_7 = "issue 7: Collaboration tasks";

    private HPDICollaMsgServiceHelper() {
    }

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
        throw new UnsupportedOperationException(ISSUE_6);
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
        throw new UnsupportedOperationException(ISSUE_6);
    }

    /**
     * 将消息接收记录拆分为每人一条消息内容
     *
     * @param msgReceiveLog 消息接收记录
     * @return 消息内容实体
     */
    public List<CoreHRMessageContentEntity> splitMsgReceiveLog(DynamicObject msgReceiveLog) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 执行前置任务（同步计薪人员、个税人员）
     *
     * @param msgEntities 消息内容实体
     * @return 执行结果
     */
    public ResponseDTO<String> runPreTask(List<CoreHRMessageContentEntity> msgEntities) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 校验消息内容实体
     *
     * @param msgEntity 消息内容实体
     * @return 校验结果，success 及失败时的 msg
     */
    public Map<String, Object> validateMsgEntity(CoreHRMessageContentEntity msgEntity) {
        throw new UnsupportedOperationException(ISSUE_7);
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
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 查询人事变动记录明细
     *
     * @param recordId 变动记录ID
     * @return 实体编码 -> 明细
     */
    public Map<String, List<Map<String, Object>>> queryHrpfChgRecordDetail(Long recordId) {
        throw new UnsupportedOperationException(ISSUE_7);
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
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 任务结束后的其他流程
     *
     * @param taskCenters 协作任务
     */
    public void executeOtherFlowInTasks(DynamicObject[] taskCenters) {
        throw new UnsupportedOperationException(ISSUE_7);
    }
}
