package com.fenmetix.libsupersdk.asdk;

import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.OrderManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;

/**
 * Pay results: end the order in progress, release the pay lock (so the next pay is taken) and tell the
 * game's pay listener.
 */
public class PaySDKCallback {
    private static final PaySDKCallback INSTANCE = new PaySDKCallback();
    private ISDKListener listener;

    public static PaySDKCallback getInstance() {
        return INSTANCE;
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void paySuccess(PaymentData data) {
        OrderManager.getInstance().finishOrder();
        StatusManager.unlockPayingStatus();
        success(ISDKListener.PAY, data);
    }

    /**
     * A failed or cancelled pay.
     */
    public void payFail(ErrorInfo error) {
        OrderManager.getInstance().finishOrder();
        StatusManager.unlockPayingStatus();
        fail(ISDKListener.PAY, error);
    }

    // the game's listener, once init handed it over
    private void success(int type, Object data) {
        if (listener != null) {
            listener.onSuccess(type, data);
        }
    }

    private void fail(int type, ErrorInfo error) {
        if (listener != null) {
            listener.onFail(type, error);
        }
    }
}
