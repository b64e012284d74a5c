/*
 * Base for the detail page that edits business-data rows. Subclasses supply the column schema, the
 * row data and the batch save. The base fills columns a subclass left unset from the business
 * record (setExtFieldValue), runs the save operation on hpdi_bizdata while mapping errors back to
 * page row numbers (invokeOp), and builds success maps. Result maps share the keys success, msg
 * and data.
 */
package kd.swc.hpdi.business.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 更新业务数据明细页基础类
 */
public abstract class AbstractBizDataUpdateService {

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
     * 列标题中子类未赋值的列的值：按列标识从业务数据中取值，基础资料取ID，日期取格式化文本
     *
     * @param row         行数据
     * @param entrySchema 列标题
     * @param bizData     业务数据
     * @return 列标识 -> 值
     */
    protected Map<String, Object> setExtFieldValue(Map<String, Object> row, List<Map<String, Object>> entrySchema,
            DynamicObject bizData) {
        Map<String, Object> result = new HashMap<>(16);
        for (Map<String, Object> column : entrySchema) {
            // Columns without a key, or already set in the row, are skipped; only keys that are
            // properties of the record's type are read.
            String key = MapUtils.getString(column, "key");
            if (key == null || row.containsKey(key)) {
                continue;
            }
            IDataEntityProperty property = bizData.getDataEntityType().getProperties().get(key);
            if (property == null) {
                continue;
            }
            // Base data yields the referenced ID, dates yield formatted text, and every other type
            // yields the raw value.
            if (property instanceof BasedataProp) {
                result.put(key, bizData.getLong(key + ".id"));
            } else if (property instanceof DateProp) {
                result.put(key, SWCDateTimeUtils.format(bizData.getDate(key)));
            } else {
                result.put(key, bizData.get(key));
            }
        }
        return result;
    }

    /**
     * 执行保存操作
     *
     * @param objects    业务数据
     * @param idIndexMap 业务数据ID -> 页面行号
     * @return 保存结果：success，失败时data为页面行号 -> 错误信息
     */
    protected Map<String, Object> invokeOp(List<DynamicObject> objects, Map<Long, Integer> idIndexMap) {
        // Save runs once on all objects with default options; on success data is null.
        OperationResult operationResult = OperationServiceHelper.executeOperate("save", "hpdi_bizdata",
                objects.toArray(new DynamicObject[0]), OperateOption.create());
        if (operationResult.isSuccess()) {
            return success(null);
        }
        // 按页面行号汇总错误信息
        Map<Integer, String> rowErrors = new TreeMap<>();
        operationResult.getErrors().forEach((pk, msg) -> {
            // The error's primary key goes through its text form to a Long to find its page row;
            // an unknown key maps to row 0. A TreeMap keeps rows in ascending order.
            Integer index = MapUtils.getInteger(idIndexMap, Long.valueOf(String.valueOf(pk)), 0);
            // Messages for the same row are joined with nothing between them, so two errors on row
            // 3 appear as one row-3 segment.
            rowErrors.merge(index, msg, (first, second) -> first + second);
        });
        StringBuilder message = new StringBuilder();
        rowErrors.forEach((index, msg) -> message.append(ResManager.loadKDString("第{0}行：{1}",
                "AbstractBizDataUpdateService_0", "swc-hpdi-business", index, msg)));
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", false);
        result.put("msg", message.toString());
        // data holds row number -> combined message, beside the joined text in msg.
        result.put("data", rowErrors);
        return result;
    }

    /**
     * 成功结果
     *
     * @param data 数据
     * @return 结果
     */
    protected Map<String, Object> success(Object data) {
        Map<String, Object> result = new HashMap<>(16);
        result.put("success", true);
        result.put("data", data);
        return result;
    }
}
