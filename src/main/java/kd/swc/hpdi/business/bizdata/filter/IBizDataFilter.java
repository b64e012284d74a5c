package kd.swc.hpdi.business.bizdata.filter;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 业务数据过滤器（过滤链的一环）
 */
public interface IBizDataFilter {

    /**
     * 执行本环校验后调用 filter.doFilter 交给链的其余部分
     *
     * @param queryMap       查询数据
     * @param bizDataEntries 业务数据条目
     * @param filter         链的其余部分
     * @param responses      业务数据识别号 -> 校验结果
     */
    void doFilter(Map<String, Object> queryMap, List<DynamicObject> bizDataEntries, IBizDataFilter filter,
            Map<String, Map<String, Object>> responses);
}
