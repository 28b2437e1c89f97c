/*
 * Receives the raw text of a response body, or an ApiError on failure.
 */
package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;

public interface ICallback {
    void onSuccess(String response);

    void onFailure(ApiError error);
}
