package com.teltarix;

/**
 * The outcome of a KG SDK call: a code, a message and, on success, the content.
 * Code 200 is success; 403 (refused), 3000 (a required part is not declared), 4000 (invalid parameter),
 * 4001 (an exception inside the SDK) and 9001 (cancelled by the user) are the SDK's own failure codes.
 */
public class KGResult<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String message;
    private T content;

    private KGResult(int code, String message, T content) {
        this.code = code;
        this.message = message;
        this.content = content;
    }

    /**
     * The message is "", not null, when none is given.
     */
    public static <T> KGResult<T> getResult(int code) {
        return new KGResult<T>(code, "", null);
    }

    public static <T> KGResult<T> getResult(int code, String message) {
        return new KGResult<T>(code, message, null);
    }

    /** A failure carried over from another call: its code and message, without content. */
    public static <T> KGResult<T> getResult(KGResult<?> result) {
        // The content is dropped because its type may differ from T.
        return new KGResult<T>(result.code, result.message, null);
    }

    public static <T> KGResult<T> getSuccessResult() {
        return new KGResult<T>(SUCCESS, "", null);
    }

    public static <T> KGResult<T> getSuccessResult(T content) {
        return new KGResult<T>(SUCCESS, "", content);
    }

    public boolean isSuccess() {
        // Only exactly 200 counts; any other code, 2xx or not, is a failure.
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }

    /**
     * A code can be remapped after creation (see KakaoUtil.convertResultCode), so isSuccess
     * follows the current code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "KGResult{code=" + code + ", message=" + message + ", content=" + content + "}";
    }
}
