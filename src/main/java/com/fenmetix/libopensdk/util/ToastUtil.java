/*
 * Shows the SDK's own toast layout with the given message for a short time.
 */
package com.fenmetix.libopensdk.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmetix.libopensdk.base.R;

public class ToastUtil {
    /**
     * A short toast with the SDK's own layout; nothing when there is no context.
     */
    public static void showCustomToast(Context context, String msg) {
        if (context == null) {
            return;
        }
        // With no parent, the toast layout's root layout params are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.opensdk_toast, null);
        ((TextView) view.findViewById(R.id.toast_text)).setText(msg);
        Toast toast = new Toast(context);
        // A Toast built with new and given a view shows that view instead of the default text
        // bubble.
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
