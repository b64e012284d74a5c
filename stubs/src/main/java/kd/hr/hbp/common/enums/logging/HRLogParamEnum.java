// Stand-in for the HR base module's log parameter keys (only those the project uses).
package kd.hr.hbp.common.enums.logging;

public enum HRLogParamEnum {
    PARAM_PERSONID("personid"),
    PARAM_EMPLOYEEID("employeeid"),
    PARAM_DEPEMPID("depempid"),
    PARAM_MSGNUMBER("msgnumber"),
    PARAM_MSGPUBNO("msgpubno"),
    PARAM_MSGSUBNO("msgsubno");

    private final String key;

    HRLogParamEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
