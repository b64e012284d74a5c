package kd.swc.hpdi.business.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 更新业务数据明细页基础类
 */
public abstract class AbstractBizDataUpdateService {

    private static final String ISSUE_5 = "issue 5: Detail pages";

    /**
     * 明细页列标题
     *
     * @param itemIdList 业务项目ID
     * @param isCycle    是否周期项目
     * @return 列标题
     */
    public abstract List<Map<String, Object>> assembleSchema(List<Long> itemIdList, boolean isCycle);

    /**
     * 明细页行数据
     *
     * @param idList      业务数据ID
     * @param entrySchema 列标题
     * @param itemIdList  业务项目ID
     * @return 行数据
     */
    public abstract List<Map<String, Object>> assembleData(List<Long> idList, List<Map<String, Object>> entrySchema,
            List<Long> itemIdList);

    /**
     * 批量保存明细页数据
     *
     * @param data       行数据
     * @param itemIdList 业务项目ID
     * @return 保存结果
     */
    public abstract Map<String, Object> batchSave(List<Map<String, Object>> data, List<Long> itemIdList);

    /**
     * 列标题中子类未赋值的列的值
     *
     * @param row         行数据
     * @param entrySchema 列标题
     * @param bizData     业务数据
     * @return 列标识 -> 值
     */
    protected Map<String, Object> setExtFieldValue(Map<String, Object> row, List<Map<String, Object>> entrySchema,
            DynamicObject bizData) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 执行保存操作
     *
     * @param objects    业务数据
     * @param idIndexMap 业务数据ID -> 页面行号
     * @return 保存结果
     */
    protected Map<String, Object> invokeOp(List<DynamicObject> objects, Map<Long, Integer> idIndexMap) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 成功结果
     *
     * @param data 数据
     * @return 结果
     */
    protected Map<String, Object> success(Object data) {
        throw new UnsupportedOperationException(ISSUE_5);
    }
}
