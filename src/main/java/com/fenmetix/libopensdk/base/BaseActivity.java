/*
 * Host activity base that wraps the incoming base context through MultiLanguageUtils before the
 * framework attaches it, and shows messages through ToastUtil's custom toast.
 */
package com.fenmetix.libopensdk.base;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.fenmetix.libopensdk.util.MultiLanguageUtils;
import com.fenmetix.libopensdk.util.ToastUtil;

public class BaseActivity extends FragmentActivity {

    protected void showToast(String msg){
        ToastUtil.showCustomToast(this, msg);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtils.attachBaseContext(newBase));
    }
}
