/*
 * String status codes "1" to "13" for the payroll status of a benefit data sheet, derived from its
 * entries. Most states come in pairs that distinguish all entries from only some entries;
 * ALL_PUSHED has no partial counterpart.
 */
package kd.swc.hpdi.common.constants;

/**
 * 薪酬福利数据单的工资核算状态（由条目状态汇总而来）
 */
public enum BizDataTransSalaryStatusEnum {

    /**
     * 所有待推送
     */
    ALL_TO_BE_PUSH("1"),
    /**
     * 部分待推送
     */
    SUB_TO_BE_PUSH("2"),
    /**
     * 所有已推送核算
     */
    ALL_PUSHED("3"),
    /**
     * 所有传入失败
     */
    ALL_PUSHED_FAIL("4"),
    /**
     * 部分传入失败
     */
    SUB_PUSHED_FAIL("5"),
    /**
     * 所有工资核算已驳回
     */
    ALL_HSAS_REJECT("6"),
    /**
     * 部分工资核算已驳回
     */
    SUB_HSAS_REJECT("7"),
    /**
     * 所有已撤回
     */
    ALL_ROLLBACK("8"),
    /**
     * 部分已撤回
     */
    SUB_ROLLBACK("9"),
    /**
     * 所有已作废
     */
    ALL_ABANDON("10"),
    /**
     * 部分已作废
     */
    SUB_ABANDON("11"),
    /**
     * 所有核算已作废
     */
    ALL_HSAS_ABANDON("12"),
    /**
     * 部分核算已作废
     */
    SUB_HSAS_ABANDON("13");

    /**
     * The code is a string, so comparisons must use text such as "10", not the number 10.
     */
    private final String code;

    BizDataTransSalaryStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
