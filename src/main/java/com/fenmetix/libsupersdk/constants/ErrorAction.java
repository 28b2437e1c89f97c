/*
 * Holds int codes for ErrorInfo in two ranges, 1000 to 1003 and 2001 to 2004; the private
 * constructor keeps the class from being instantiated.
 */
package com.fenmetix.libsupersdk.constants;

/**
 * Error codes handed to the game's listeners in ErrorInfo.
 */
public final class ErrorAction {
    public static final int SDK_INIT_FAILED = 1000;
    public static final int SDK_LOGIN_FAILED = 1001;
    public static final int SDK_PAY_FAILED = 1002;
    public static final int USER_CANCEL = 1003;
    public static final int USER_INFO_NULL = 2001;
    public static final int SSDKPAYINFO_INCOMPLETE = 2002;
    public static final int ILLEGAL_SUPERSDK_UID = 2003;
    public static final int PAY_INFO_INCOMPLETE = 2004;

    private ErrorAction() {
    }
}
