package com.vk.api.sdk;

public final class R {
    private R() {}

    public static final class id {
        public static final int progress = 2131231116;
        public static final int webView = 2131231287;

        private id() {}
    }

    public static final class layout {
        public static final int vk_webview_auth_dialog = 2131427501;

        private layout() {}
    }

    public static final class string {
        public static final int vk_captcha_hint = 2131755387;
        public static final int vk_confirm = 2131755388;
        public static final int vk_retry = 2131755389;

        private string() {}
    }

    public static final class style {
        public static final int VK_Transparent = 2131821094;

        private style() {}
    }
}
