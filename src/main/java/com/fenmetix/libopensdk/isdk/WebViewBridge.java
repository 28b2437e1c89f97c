package com.fenmetix.libopensdk.isdk;

/**
 * The host of a page: back goes to the previous page, close ends the flow.
 */
public interface WebViewBridge {
    void onBack();

    void onClose();
}
