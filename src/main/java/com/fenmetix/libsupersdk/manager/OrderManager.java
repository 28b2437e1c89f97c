package com.fenmetix.libsupersdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.event.PayEvent;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;

/**
 * The order in progress: kept (SharedPreferences) from the PayEvent until the pay result. An order left
 * without a result (the game was closed while paying) is asked of the server at the next init; paid, the pay
 * listener hears of it.
 */
public class OrderManager {
    private static final OrderManager INSTANCE = new OrderManager();
    private static final String ORDER = "cp_order_id";
    private static final String UID = "uid";

    private OrderManager() {
        BusProvider.getInstance().register(this);
    }

    public static OrderManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return DataManager.getInstance().getActivity().getSharedPreferences("supersdk_order", Context.MODE_PRIVATE);
    }

    @Subscribe
    public void onPay(PayEvent event) {
        PaymentData data = event.getPaymentData();
        prefs().edit().putString(ORDER, data.getPayInfo().getCpOrderId()).putString(UID, data.getSuperSDKUid())
                .apply();
    }

    /**
     * The order in progress got its result.
     */
    public void finishOrder() {
        prefs().edit().clear().apply();
    }

    public void initQueryOrder(Activity activity) {
        final String order = prefs().getString(ORDER, null);
        final String uid = prefs().getString(UID, null);
        if (order == null) {
            return;
        }
        HttpManager.get(Uri.parse(DataManager.getInstance().getSdkReqUrl() + "/supersdk/order/query").buildUpon()
                .appendQueryParameter(ORDER, order).appendQueryParameter(UID, uid).toString(), new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                if (data.getData() == null || !order.equals(prefs().getString(ORDER, null))) {
                    return; // no answer: asked again at the next init
                }
                if ("paid".equals(data.getData().get("status"))) {
                    SSDKPayInfo info = new SSDKPayInfo();
                    info.setUid(uid);
                    info.setCpOrderId(order);
                    PaymentData payment = new PaymentData(info);
                    payment.setSuperSDKUid(uid);
                    PaySDKCallback.getInstance().paySuccess(payment);
                } else {
                    finishOrder();
                }
            }
        });
    }

    public void reset() {
        finishOrder();
    }
}
