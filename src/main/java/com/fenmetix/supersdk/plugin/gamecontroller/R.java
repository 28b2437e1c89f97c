package com.fenmetix.supersdk.plugin.gamecontroller;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int explain_back = 2131165338;
        public static final int explain_close = 2131165339;
        public static final int explain_confirm_back = 2131165340;
        public static final int super_btn_bg = 2131165473;
        public static final int super_dialog_bg = 2131165474;
        public static final int super_line = 2131165475;
        public static final int supersdk_toast_background_white = 2131165477;

        private drawable() {}
    }

    public static final class id {
        public static final int explain_close = 2131230938;
        public static final int explain_confirm = 2131230939;
        public static final int explain_content = 2131230940;
        public static final int explain_title = 2131230941;
        public static final int super_dialog_confirm = 2131231200;
        public static final int super_dialog_content = 2131231201;
        public static final int super_dialog_title = 2131231202;
        public static final int tv_super_toast = 2131231272;

        private id() {}
    }

    public static final class layout {
        public static final int explain_layout = 2131427383;
        public static final int supersdk_dialog = 2131427482;
        public static final int supersdk_toast = 2131427483;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131755057;
        public static final int instruction_confirm = 2131755143;
        public static final int supersdk_loading = 2131755376;
        public static final int supersdk_network_error = 2131755377;
        public static final int supersdk_permission_content = 2131755378;
        public static final int supersdk_permission_title = 2131755379;

        private string() {}
    }

    public static final class style {
        public static final int permission_dialog_style = 2131821315;
        public static final int super_dialog_style = 2131821317;

        private style() {}
    }
}
