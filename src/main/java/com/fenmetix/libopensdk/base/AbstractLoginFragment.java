package com.fenmetix.libopensdk.base;

import android.os.Bundle;

import com.fenmetix.libopensdk.constant.DataKeys;

/**
 * Base of the login pages. The host puts the page's parameters into the fragment arguments; these
 * flags are read from there ("true" = on).
 */
public abstract class AbstractLoginFragment extends BaseDialogFragment {

    public boolean isShowBackBtn() {
        return isOn(DataKeys.UI.BACK_BUTTON);
    }

    public boolean isShowCloseBtn() {
        return isOn(DataKeys.UI.CLOSE_BUTTON);
    }

    public boolean isCheckContract() {
        return isOn(DataKeys.Contract.CHECK_STATUS);
    }

    private boolean isOn(String key) {
        Bundle args = getArguments();
        return args != null && "true".equalsIgnoreCase(args.getString(key));
    }
}
