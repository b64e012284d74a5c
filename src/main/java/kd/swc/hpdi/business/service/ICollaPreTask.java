package kd.swc.hpdi.business.service;

import java.util.List;
import java.util.Map;

import kd.swc.hpdi.common.entity.CoreHRMessageContentEntity;
import kd.swc.hpdi.common.entity.ResponseDTO;

/**
 * 协作任务生成前的前置处理
 */
public interface ICollaPreTask {

    /**
     * 执行前置处理
     *
     * @param msgEntities 消息内容实体
     * @return 处理结果
     */
    ResponseDTO<Map<String, Object>> execute(List<CoreHRMessageContentEntity> msgEntities);
}
