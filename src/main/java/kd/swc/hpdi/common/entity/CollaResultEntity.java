/*
 * Records whether a collaboration step succeeded, keeping data on success or a message on failure.
 * Both setters return this, so a result can be built and returned in one expression.
 */
package kd.swc.hpdi.common.entity;

/**
 * 协作处理结果
 *
 * @param <T> 数据类型
 */
public class CollaResultEntity<T> {

    private boolean success;

    private String msg;

    private T data;

    /**
     * 置为成功
     */
    public CollaResultEntity<T> success(T data) {
        this.success = true;
        this.data = data;
        return this;
    }

    /**
     * 置为失败
     */
    public CollaResultEntity<T> fail(String msg) {
        // Leaves data as it was, so a success payload set earlier survives a later fail.
        this.success = false;
        this.msg = msg;
        return this;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
