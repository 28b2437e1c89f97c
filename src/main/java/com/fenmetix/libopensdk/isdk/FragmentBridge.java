/*
 * Merges ILoginView and WebViewBridge into one type and adds a setter for the current Fragment.
 */
package com.fenmetix.libopensdk.isdk;

import androidx.fragment.app.Fragment;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;

public interface FragmentBridge extends ILoginView, WebViewBridge {
    void setCurrentFragment(Fragment fragment);
}
