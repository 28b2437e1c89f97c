package com.fenmetix.supersdk.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.isdk.IPaySDK;
import com.fenmetix.libsupersdk.isdk.IUserSDK;
import com.fenmetix.libsupersdk.model.PaymentData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test-only channel SDK (SDK id "TestChannel"): inits, logs in as u1, pays, has one function. */
public class TestChannel implements IUserSDK, IPaySDK {
    public static final List<Map<String, String>> hellos = new ArrayList<>();
    @Override
    public void init(Activity activity) {
        UserSDKCallback.getInstance().initSuccess();
    }

    @Override
    public void login() {
        UserSDKCallback.getInstance().loginSuccess("u1", "t1");
    }

    @Override
    public void pay(PaymentData data) {
        // later, as a channel's pay page answers
        new Handler(Looper.getMainLooper()).post(() -> PaySDKCallback.getInstance().paySuccess(data));
    }

    public void ChannelHello(Map<String, String> param) {
        hellos.add(param);
    }
}
