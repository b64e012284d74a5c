// Stand-in for the payroll base module's business data status codes (bizdatastatus): "1","2","4" are not yet
// submitted, "4" and "7" carry an error, "5","6","8" are out of use; "3" (used in payroll) has no member here.
package kd.swc.hsbp.common.enums;

public enum BizDataStatusEnum {
    TO_BE_PUSH_SALARY("1", "待推送薪酬"),
    PUSHED_SALARY("2", "已传入"),
    PUSHED_SALARY_FAIL("4", "传入失败"),
    DISABLED("5", "已作废"),
    WITHDRAWN("6", "已撤回"),
    SALARY_REJECT("7", "工资核算已驳回"),
    HSAS_DISABLED("8", "工资核算已作废");

    private final String code;
    private final String name;

    BizDataStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
