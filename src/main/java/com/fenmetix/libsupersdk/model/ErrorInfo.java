/*
 * Holds a final code and message; toString joins them with a space, so code 1003 with message
 * "cancel" gives "1003 cancel".
 */
package com.fenmetix.libsupersdk.model;

public class ErrorInfo {
    private final int code;
    private final String msg;

    /**
     * @param code one of ErrorAction
     */
    public ErrorInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
