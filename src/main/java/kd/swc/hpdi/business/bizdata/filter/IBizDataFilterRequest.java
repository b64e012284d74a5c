package kd.swc.hpdi.business.bizdata.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务数据过滤器的查询数据准备
 */
public interface IBizDataFilterRequest {

    /**
     * 批量构建过滤器所需的查询数据
     *
     * @param bizDataList 业务数据条目
     * @return 查询数据
     */
    Map<String, Object> getQueryMap(List<DynamicObject> bizDataList);
}
