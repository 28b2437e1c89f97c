package com.fenmetix.libopensdk.base;

import android.webkit.JavascriptInterface;

/**
 * The JavaScript object "Android" of the SDK's web pages.
 */
public class JSHook {
    @JavascriptInterface
    public void exit() {
    }
}
