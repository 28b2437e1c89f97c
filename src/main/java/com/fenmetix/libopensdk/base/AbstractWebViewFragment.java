package com.fenmetix.libopensdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.fenmetix.libopensdk.isdk.WebViewBridge;

/**
 * Base of the web pages: back and close go to the host activity (a WebViewBridge), on the main thread
 * (the page's JavaScript calls arrive on another thread).
 */
public abstract class AbstractWebViewFragment extends BaseFragment {
    private WebViewBridge bridge;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof WebViewBridge) {
            bridge = (WebViewBridge) context;
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onBack() {
        mainHandler.post(() -> {
            if (bridge != null) bridge.onBack();
        });
    }

    @Override
    public void onClose() {
        mainHandler.post(() -> {
            if (bridge != null) bridge.onClose();
        });
    }
}
