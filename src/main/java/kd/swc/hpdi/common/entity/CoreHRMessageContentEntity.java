/*
 * Carries the ids, bill details and effect time for one person in a core HR message, all in
 * nullable boxed fields, and toMap flattens them into a map keyed by property name.
 * SubApiSettingHelperTest passes such a map as entityData, where input mappings name sources such
 * as personId and depempId. BUValueHelperTest hands the object itself to BUValueHelper.matchHrBu
 * with the four ids and effectTime set.
 */
package kd.swc.hpdi.common.entity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 基础人事消息内容实体（一条消息中一个人员的内容）
 */
public class CoreHRMessageContentEntity {

    /**
     * 人员ID
     */
    private Long personId;

    /**
     * 员工ID
     */
    private Long employeeId;

    /**
     * 单位员工ID
     */
    private Long comempId;

    /**
     * 部门员工（任职经历）ID
     */
    private Long depempId;

    /**
     * 单据ID
     */
    private Long billId;

    /**
     * 单据编号
     */
    private String billNo;

    /**
     * 生效时间
     */
    private Date effectTime;

    /**
     * 流程类型
     */
    private String flowType;

    /**
     * 业务操作ID
     */
    private Long bizActionId;

    /**
     * 变动记录ID
     */
    private Long recordId;

    /**
     * 是否调入
     */
    private Boolean inbound;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getComempId() {
        return comempId;
    }

    public void setComempId(Long comempId) {
        this.comempId = comempId;
    }

    public Long getDepempId() {
        return depempId;
    }

    public void setDepempId(Long depempId) {
        this.depempId = depempId;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Date getEffectTime() {
        return effectTime;
    }

    public void setEffectTime(Date effectTime) {
        this.effectTime = effectTime;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public Long getBizActionId() {
        return bizActionId;
    }

    public void setBizActionId(Long bizActionId) {
        this.bizActionId = bizActionId;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    /**
     * Returns the boxed value, so null means unset, and a caller that unboxes it to boolean would
     * throw NullPointerException.
     */
    public Boolean getInbound() {
        return inbound;
    }

    public void setInbound(Boolean inbound) {
        this.inbound = inbound;
    }

    /**
     * 转为Map，键为属性名
     *
     * @return 属性名 -> 属性值
     */
    public Map<String, Object> toMap() {
        // Eleven entries are put. Capacity 16 with HashMap's default load factor of 0.75 gives a
        // resize threshold of 12, so they fit without a resize. Null fields are still put as keys
        // with null values, so every key is present and callers must check the value, not
        // containsKey.
        Map<String, Object> map = new HashMap<>(16);
        // Keys must equal the property names exactly, because lookups by name such as the personId
        // or depempId sources depend on them.
        map.put("personId", personId);
        map.put("employeeId", employeeId);
        map.put("comempId", comempId);
        map.put("depempId", depempId);
        map.put("billId", billId);
        map.put("billNo", billNo);
        map.put("effectTime", effectTime);
        map.put("flowType", flowType);
        map.put("bizActionId", bizActionId);
        map.put("recordId", recordId);
        map.put("inbound", inbound);
        return map;
    }

    @Override
    public String toString() {
        // Prints every field, showing unset ones as null. effectTime is shown through
        // Date.toString rather than a fixed pattern.
        return "CoreHRMessageContentEntity{personId=" + personId + ", employeeId=" + employeeId
                + ", comempId=" + comempId + ", depempId=" + depempId + ", billId=" + billId
                + ", billNo=" + billNo + ", effectTime=" + effectTime + ", flowType=" + flowType
                + ", bizActionId=" + bizActionId + ", recordId=" + recordId + ", inbound=" + inbound + "}";
    }
}
