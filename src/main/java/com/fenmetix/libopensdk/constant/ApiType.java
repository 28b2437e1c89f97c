/*
 * Enumerates action codes 2001 to 2007 and maps an integer code back to its constant through a
 * SparseArray filled once at class load, so an unknown code yields null.
 */
package com.fenmetix.libopensdk.constant;

import android.util.SparseArray;

public enum ApiType {
    GOOGLE_PAY(2001),
    DEFAULT_LOGIN(2002),
    MY_CARD(2003),
    // 游客绑定账号
    GUEST_BIND(2004),
    PAY_PAL(2005),
    XSOLLA(2006),
    WORLDPAY(2007)
    ;

    public final int actionCode;

    private static SparseArray<ApiType> map = new SparseArray<>();
    static {
        for (ApiType apiType : ApiType.values()) {
            map.put(apiType.actionCode, apiType);
        }
    }

    ApiType(int actionCode) {
        this.actionCode = actionCode;
    }

    public static ApiType valueOf(int actionCode) {
        return map.get(actionCode);
    }
}
