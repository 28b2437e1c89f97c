/*
 * Parses a response body into a Captcha through AbstractHandler's Gson parsing.
 */
package com.fenmetix.libopensdk.api;

import com.fenmetix.libopensdk.model.Captcha;

public class CaptchaHandler extends AbstractHandler<Captcha> {
    public CaptchaHandler() {
        super(Captcha.class);
    }
}
