package com.fenmetix.libsupersdk.isdk;

import com.fenmetix.libsupersdk.model.ErrorInfo;

/**
 * The game's listener. The user listener hears INIT, LOGIN (data: map with "uid" and "token"), LOGOUT and
 * EXTEND (extension data such as FirebaseInfo); the pay listener hears PAY (data: PaymentData).
 */
public interface ISDKListener {
    int INIT = 1;
    int LOGIN = 2;
    int LOGOUT = 3;
    int PAY = 4;
    int EXTEND = 5;

    void onSuccess(int type, Object data);

    void onFail(int type, ErrorInfo error);
}
