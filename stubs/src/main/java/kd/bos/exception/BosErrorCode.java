// Stand-in for the host platform's common error codes (only the ones the project uses).
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode openFileFailed = new ErrorCode("openFileFailed", "{0}");
}
