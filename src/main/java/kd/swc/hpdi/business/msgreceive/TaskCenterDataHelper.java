/*
 * Saves collaboration tasks in bulk and reads them back as plain maps. toMap flattens a dynamic
 * object into field -> value, keeping only the ID of each base-data field under "name_id" and
 * turning entry collections into lists of nested maps. HPDICollaMsgServiceHelper uses toMap for
 * employment and change records, and queryAllTaskCenterByMsgId uses it for tasks.
 */
package kd.swc.hpdi.business.msgreceive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.common.entity.CollaResultEntity;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;

/**
 * 协作任务数据处理类
 */
public class TaskCenterDataHelper {

    private static final Log log = LogFactory.getLog(TaskCenterDataHelper.class);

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
        // All tasks are saved in one call under the entity type of the first task. Any exception,
        // including the one an empty list raises at get(0), is logged and returned as a failed
        // result carrying the exception message rather than thrown.
        try {
            // 一次保存全部任务
            new SWCDataServiceHelper(tasks.get(0).getDataEntityType().getName()).save(tasks.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            log.error(e);
            return new CollaResultEntity<String>().fail(e.getMessage());
        }
        return new CollaResultEntity<String>().success(null);
    }

    /**
     * 查询消息接收记录的全部协作任务
     *
     * @param entityNumber 协作任务实体编码
     * @param msgCenterId  消息接收记录ID
     * @return 协作任务数据
     */
    public List<Map<String, Object>> queryAllTaskCenterByMsgId(String entityNumber, Long msgCenterId) {
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper(entityNumber);
        // Tasks of one receive record are returned ordered by executeseq ascending, so callers see
        // them in execution order.
        DynamicObject[] tasks = serviceHelper.query(SWCHisBaseDataHelper.getSelectProperties(entityNumber),
                new QFilter[]{new QFilter("orgmsgrecvcenter", "=", msgCenterId)}, "executeseq asc");
        List<Map<String, Object>> result = new ArrayList<>(tasks.length);
        for (DynamicObject task : tasks) {
            result.add(toMap(task));
        }
        return result;
    }

    /**
     * 动态对象转为Map：基础数据取其ID（键为“字段_id”），分录转为行的列表
     *
     * @param dataEntity 动态对象
     * @return 字段 -> 值
     */
    static Map<String, Object> toMap(DynamicObject dataEntity) {
        Map<String, Object> result = new HashMap<>(16);
        for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
            String name = property.getName();
            // For base data only the referenced ID is kept, read through "name_id"; the referenced
            // record itself is not expanded.
            if (property instanceof BasedataProp) {
                result.put(name + "_id", dataEntity.getLong(name + "_id"));
                continue;
            }
            Object value = dataEntity.get(name);
            // Entry collections are converted recursively, one map per entry row.
            if (value instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>(((DynamicObjectCollection) value).size());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(toMap(row));
                }
                value = rows;
            }
            result.put(name, value);
        }
        return result;
    }
}
