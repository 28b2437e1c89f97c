/*
 * Starts the work with execute(); Callback reports either a result value or an ApiError.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import com.fenmetix.libopensdk.model.ApiError;

public interface Interactor {
    void execute();

    interface Callback<T> {
        void success(T t);

        void fail(ApiError error);
    }
}
