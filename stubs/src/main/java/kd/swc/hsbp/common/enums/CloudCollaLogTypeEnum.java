// Stand-in for the payroll base module's collaboration log types (only those the project uses).
package kd.swc.hsbp.common.enums;

public enum CloudCollaLogTypeEnum {
    TYPE_TASKCENTERCREATE("taskcentercreate"),
    TYPE_TASK_CENTEREXECUTE("taskcenterexecute");

    private final String code;

    CloudCollaLogTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
