/*
 * Wraps a result as a code, data and error message. The success and error factories fix the code
 * to 200 or 500, and isSuccess judges by the code alone.
 */
package kd.swc.hpdi.common.entity;

/**
 * 通用响应结果，code为"200"时表示成功
 *
 * @param <T> 数据类型
 */
public class ResponseDTO<T> {

    /**
     * 成功编码
     */
    private static final String SUCCESS_CODE = "200";

    /**
     * 失败编码
     */
    private static final String ERROR_CODE = "500";

    private String code;

    private T data;

    private String errorMsg;

    public ResponseDTO(String code, T data, String errorMsg) {
        this.code = code;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    /**
     * 成功结果
     */
    public static <T> ResponseDTO<T> success(T data) {
        return new ResponseDTO<>(SUCCESS_CODE, data, null);
    }

    /**
     * 失败结果
     */
    public static <T> ResponseDTO<T> error(T data, String errorMsg) {
        return new ResponseDTO<>(ERROR_CODE, data, errorMsg);
    }

    public boolean isSuccess() {
        // The constant comes first, so a null code passed to the public constructor yields false
        // rather than a NullPointerException. Any code other than 200, not only 500, counts as
        // failure.
        return SUCCESS_CODE.equals(code);
    }

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
