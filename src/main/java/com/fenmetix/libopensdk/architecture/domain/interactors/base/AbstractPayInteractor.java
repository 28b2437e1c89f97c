/*
 * Pay interactors build on this to send their requests through the ResponseRepository. postOrder
 * posts an order's fields plus extra, and verifyOrder gets with the caller's params plus the order
 * id; both go to Config.PAY_URL, and the body is parsed into a Payment. paymentCallback turns the
 * answer into a success only when its status equals DataKeys.OK, ignoring case. Any other status
 * fails with the server's error message, and request errors pass through unchanged.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.api.AbstractHandler;
import com.fenmetix.libopensdk.architecture.domain.configuration.Config;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.constant.DataKeys;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo;
import com.fenmetix.libopensdk.model.Payment;
import com.fenmetix.libopensdk.util.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base for pay interactors: postOrder creates a server order on PAY_URL (POST), verifyOrder asks the
 * server to confirm it (GET with the order id). Both answer a Payment, or fail with the server's message.
 */
public abstract class AbstractPayInteractor extends AbstractInteractor {
    private final ResponseRepository responseRepository;

    public AbstractPayInteractor(Executor executor, MainThread mainThread, ResponseRepository responseRepository) {
        super(executor, mainThread);
        this.responseRepository = responseRepository;
    }

    /**
     * Empty: execute() on an instance that does not override run does nothing on the executor
     * thread.
     */
    @Override
    public void run() {
    }

    protected void postOrder(String platform, OpenSDKOrderInfo order, Interactor.Callback<Payment> callback, Map<String, String> extra) {
        // The copy leaves the caller's map untouched and takes Object values. The fields below are
        // put afterwards, so they replace equal keys in extra; for example, a PLATFORM entry in
        // extra is overwritten by platform.
        Map<String, Object> map = new HashMap<>(extra);
        map.put(DataKeys.Common.PLATFORM, platform);
        map.put(DataKeys.Payment.UID, order.getUid());
        map.put(DataKeys.Payment.ORDER_ID, order.getOrderId());
        map.put(DataKeys.Payment.PRODUCT_ID, order.getProductId());
        map.put(DataKeys.Payment.PRODUCT_NAME, order.getProductName());
        map.put(DataKeys.Payment.PRODUCT_AMOUNT, order.getOrderAmount());
        map.put(DataKeys.Payment.CURRENCY, order.getCurrency());
        map.put(DataKeys.Payment.APP_DATA, order.getAppData());
        map.put(DataKeys.Payment.NOTIFY_URL, order.getNotifyUrl());
        // A fresh Gson handler per request turns the body into a Payment.
        responseRepository.doPost(Config.PAY_URL, map, paymentCallback(callback), new AbstractHandler<>(Payment.class));
    }

    protected void verifyOrder(String orderId, Map<String, String> params, Interactor.Callback<Payment> callback) {
        Map<String, Object> map = new HashMap<>(params);
        // Put last, so orderId replaces any ORDER_ID already in params.
        map.put(DataKeys.Payment.ORDER_ID, orderId);
        responseRepository.doGet(Config.PAY_URL, map, paymentCallback(callback), new AbstractHandler<>(Payment.class));
    }

    private ConnectApi.Callback<Payment> paymentCallback(final Interactor.Callback<Payment> callback) {
        return new ConnectApi.Callback<Payment>() {
            @Override
            public void onSuccess(Payment payment) {
                // A null status also fails here, since equalsIgnoreCase(null) is false.
                if (DataKeys.OK.equalsIgnoreCase(payment.getStatus())) {
                    callback.success(payment);
                } else {
                    // ErrorUtil wraps the server's message into an ApiError for the caller.
                    callback.fail(ErrorUtil.INSTANCE.responseError(payment.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError error) {
                // Request errors reach the caller as they are.
                callback.fail(error);
            }
        };
    }
}
