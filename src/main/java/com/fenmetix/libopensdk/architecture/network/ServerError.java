package com.fenmetix.libopensdk.architecture.network;

/**
 * Server error numbers (error_no) the client reacts to.
 */
public enum ServerError {
    /**
     * 令牌失效
     */
    TOKEN_EXPIRED(1005);

    public Integer errorCode;
    /**
     * The same number as text: an expired token is reported with this text as its error message.
     */
    public String errorCodeString;

    ServerError(int errorCode) {
        this.errorCode = errorCode;
        this.errorCodeString = String.valueOf(errorCode);
    }
}
