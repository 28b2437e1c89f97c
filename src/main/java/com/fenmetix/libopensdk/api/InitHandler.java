/*
 * Parses a response body into an InitConfig through AbstractHandler's Gson parsing.
 */
package com.fenmetix.libopensdk.api;

import com.fenmetix.libopensdk.repository.InitConfig;

public class InitHandler extends AbstractHandler<InitConfig> {
    public InitHandler() {
        super(InitConfig.class);
    }
}
