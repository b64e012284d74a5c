// Stand-in for the host platform's operation result: success, a message, and an error per failing object.
package kd.bos.entity.operate.result;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final Map<Object, String> errors = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message != null ? message : errors.isEmpty() ? null : String.join("; ", errors.values());
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** records a failing object by its primary key */
    public void addError(Object pk, String error) {
        success = false;
        errors.merge(pk, error, (a, b) -> a + "; " + b);
    }

    /** failing objects' primary keys with their messages */
    public Map<Object, String> getErrors() {
        return errors;
    }
}
