package kd.swc.hpdi.business.helper;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 人员信息修订记录业务处理类
 */
public class EmpInfoReviseHelper {

    private static final String ISSUE_5 = "issue 5: Detail pages";

    private EmpInfoReviseHelper() {
    }

    private static class Load {
        private static final EmpInfoReviseHelper INSTANCE = new EmpInfoReviseHelper();
    }

    public static EmpInfoReviseHelper getInstance() {
        return Load.INSTANCE;
    }

    /**
     * 按修订详情ID查询修订字段详情
     *
     * @param detId 修订详情ID
     * @return 修订实体BOID -> 修订详情
     */
    public Map<Long, Map<String, Object>> queryReviseFieldDetailMapByDetId(Long detId) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 按修订记录ID查询修订字段详情
     *
     * @param logId 修订记录ID
     * @return 修订实体BOID -> 修订详情
     */
    public Map<Long, Map<String, Object>> queryReviseFieldDetailMapByLogId(Long logId) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 全部修订字段
     *
     * @param reviseDetailMap 修订详情
     * @return 修订字段
     */
    public Set<String> getAllReviseFields(Map<Long, Map<String, Object>> reviseDetailMap) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 按修订记录ID查询修订详情ID
     *
     * @param logId 修订记录ID
     * @return 修订实体BOID -> 修订详情ID
     */
    public Map<Long, Long> queryReviseDetMap(Long logId) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 字段在表格中的值
     *
     * @param object   数据
     * @param property 字段
     * @return 值
     */
    public Object getObjectValue(DynamicObject object, IDataEntityProperty property) {
        throw new UnsupportedOperationException(ISSUE_5);
    }

    /**
     * 字段的显示文本
     *
     * @param object   数据
     * @param property 字段
     * @return 显示文本
     */
    public Object getDisplayValueByProp(DynamicObject object, IDataEntityProperty property) {
        throw new UnsupportedOperationException(ISSUE_5);
    }
}
