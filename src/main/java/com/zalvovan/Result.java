package com.zalvovan;

/**
 * The outcome of an SDK call: a code (0 is success), a detail code and a message. A domain names
 * where the codes come from when they are not the SDK's own (for example "KAKAO_DOMAIN").
 */
public class Result {
    private final String domain;
    private final int code;
    private final int detailCode;
    private final String message;

    public Result(String domain, int code, int detailCode, String message) {
        this.domain = domain;
        this.code = code;
        this.detailCode = detailCode;
        this.message = message;
    }

    public Result(int code, int detailCode, String message) {
        this(null, code, detailCode, message);
    }

    /**
     * No domain and a detail code of 0.
     */
    public Result(int code, String message) {
        this(null, code, 0, message);
    }

    public boolean isSuccess() {
        // Here 0 is success, unlike KGResult's 200; the domain and detail code play no part.
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public int getDetailCode() {
        return detailCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", detailCode=" + detailCode + ", message=" + message + "}";
    }
}
