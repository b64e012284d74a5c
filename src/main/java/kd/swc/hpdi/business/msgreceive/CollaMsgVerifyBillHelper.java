package kd.swc.hpdi.business.msgreceive;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;

/**
 * 协作核对单业务处理类
 */
public class CollaMsgVerifyBillHelper {

    private static final String ISSUE_7 = "issue 7: Collaboration tasks";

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
        throw new UnsupportedOperationException(ISSUE_7);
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
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 保存核对单
     *
     * @param verifyBills 核对单数据
     */
    public void saveSummaryVerifyBills(List<Map<String, Object>> verifyBills) {
        throw new UnsupportedOperationException(ISSUE_7);
    }

    /**
     * 任务执行所需的核对单数据
     *
     * @param sumVerifyBillId 核对单ID
     * @return 核对单数据
     */
    public Map<String, Object> getAllVerifyBillDataForTaskExecute(Long sumVerifyBillId) {
        throw new UnsupportedOperationException(ISSUE_7);
    }
}
