/*
 * Enumerates validation prompt error types, each carrying a string code returned by getCode.
 */
package kd.swc.hpdi.business.bizdata.enums;

/**
 * 业务数据校验的提示错误类型
 */
public enum PresentErrorEnum {

    /**
     * 超过业务项目的最大输入次数
     */
    OUT_INPUT_TIME("1");

    private final String code;

    PresentErrorEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
