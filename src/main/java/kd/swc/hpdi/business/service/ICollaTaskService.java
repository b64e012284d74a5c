package kd.swc.hpdi.business.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 协作任务生成服务
 */
public interface ICollaTaskService {

    /**
     * 按任务编排的应用生成协作任务（一个应用一个任务，未保存）
     *
     * @param fieldDataMap 任务字段数据
     * @return 协作任务
     */
    List<DynamicObject> createCollaTaskEachAppFromMap(Map<String, Object> fieldDataMap);
}
