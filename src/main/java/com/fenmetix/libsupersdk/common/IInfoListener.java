package com.fenmetix.libsupersdk.common;

import com.fenmetix.libsupersdk.model.AResData;

/**
 * Answer of a SuperSDK server request; always called, with null data when the request failed.
 */
public interface IInfoListener {
    void onGotInfo(AResData data);
}
