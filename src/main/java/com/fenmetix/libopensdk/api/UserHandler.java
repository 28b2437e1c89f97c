/*
 * Parses a response body into a UserResponse through AbstractHandler's Gson parsing.
 */
package com.fenmetix.libopensdk.api;

import com.fenmetix.libopensdk.model.UserResponse;

public class UserHandler extends AbstractHandler<UserResponse> {
    public UserHandler() {
        super(UserResponse.class);
    }
}
