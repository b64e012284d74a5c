/*
 * Holds one field from an API's XML description, together with the entity it belongs to, as plain
 * mutable String properties. Nothing is validated and nothing has a default, so every property is
 * null until its setter runs.
 */
package kd.swc.hpdi.common.entity;

/**
 * API描述XML中的字段
 */
public class ApiXmlParam {

    /**
     * 实体名称
     */
    private String entityName;

    /**
     * 实体编码
     */
    private String entityNumber;

    /**
     * 实体类型（API类型）
     */
    private String entityType;

    /**
     * 字段标识
     */
    private String key;

    /**
     * 字段名称
     */
    private String name;

    /**
     * 字段类型
     */
    private String type;

    /**
     * 是否启用
     */
    private String enable;

    /**
     * 查询字段
     */
    private String queryField;

    /**
     * 查询字段名称
     */
    private String queryFieldName;

    /**
     * 查询字段关联实体
     */
    private String queryFieldRelEntity;

    /**
     * 基础资料实体名称
     */
    private String baseEntityName;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * In the output params that SubApiSettingHelperTest parses, this holds the APIEntity's Entity
     * value, e.g. hrpi_person, and getKey holds that field's Key, e.g. number.
     */
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw text as it was set. It is never turned into a boolean, so callers must
     * compare the string themselves and treat null as never set.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getQueryField() {
        return queryField;
    }

    public void setQueryField(String queryField) {
        this.queryField = queryField;
    }

    public String getQueryFieldName() {
        return queryFieldName;
    }

    public void setQueryFieldName(String queryFieldName) {
        this.queryFieldName = queryFieldName;
    }

    public String getQueryFieldRelEntity() {
        return queryFieldRelEntity;
    }

    public void setQueryFieldRelEntity(String queryFieldRelEntity) {
        this.queryFieldRelEntity = queryFieldRelEntity;
    }

    public String getBaseEntityName() {
        return baseEntityName;
    }

    public void setBaseEntityName(String baseEntityName) {
        this.baseEntityName = baseEntityName;
    }
}
