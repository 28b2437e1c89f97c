/*
 * Contract for logging in as a guest, which takes the previous user, a client id and a temporary
 * id, and reports a UserResponse through a callback.
 */
package com.fenmetix.opensdk.domain;

import com.fenmetix.libopensdk.architecture.domain.interactors.base.Interactor;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.repository.dao.User;

public interface QuickLoginInteractor extends Interactor {
    void login(final User oldUser, final String clientId, String tempId, Interactor.Callback<UserResponse> callback);
}
