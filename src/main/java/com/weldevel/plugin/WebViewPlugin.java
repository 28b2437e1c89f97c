/*
 * A JavaScript-enabled WebView that the game places inside a FrameLayout. init sizes it to the
 * screen with no margins, setWebLayoutParams sets any size and margins, and close detaches and
 * destroys it.
 */
package com.weldevel.plugin;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The web view the game lays over its own view.
 */
public class WebViewPlugin extends WebView {
    /** color is the background (0: see-through); load is unused */
    public WebViewPlugin(Activity activity, boolean load, int color) {
        super(activity);
        setBackgroundColor(color);
        getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links loading in this view instead of handing them
        // to another app.
        setWebViewClient(new WebViewClient());
    }

    public void init(Activity activity, int screenW, int screenH) {
        setWebLayoutParams(0, 0, 0, 0, screenW, screenH);
    }

    public void setWebLayoutParams(int left, int top, int right, int bottom, int width, int height) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    public void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        // After destroy the view must not be used again.
        destroy();
    }
}
