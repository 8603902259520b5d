package com.zalvovan;

/**
 * The outcome of an SDK call: code 0 is success. A domain names where a code comes from when it is
 * not the SDK's own (an external SDK's flag, for example).
 */
public class Result {
    private static final String DOMAIN = "ZalvovanS";

    private final String domain;
    private final int code;
    private final String message;

    public Result(int code, String message) {
        this(DOMAIN, code, message);
    }

    public Result(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    /** The code within its domain, e.g. "YSDK_DOMAIN:3100". */
    public String getDetailCode() {
        return domain + ":" + code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Result{domain=" + domain + ", code=" + code + ", message=" + message + "}";
    }
}
