package cn.thinkingdata.android;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name;
        public static final int thinking_analytics_tag_view_id;
        public static final int thinking_analytics_tag_view_ignored;
        public static final int thinking_analytics_tag_view_onclick_timestamp;
        public static final int thinking_analytics_tag_view_properties;
        public static final int thinking_analytics_tag_view_value = 2131231249;

        private id() {
        }

        static {
            thinking_analytics_tag_view_fragment_name = 2131231244;
            thinking_analytics_tag_view_id = 2131231245;
            thinking_analytics_tag_view_ignored = 2131231246;
            thinking_analytics_tag_view_onclick_timestamp = 2131231247;
            thinking_analytics_tag_view_properties = 2131231248;
        }
    }

    public static final class string {
        public static final int app_name = 2131755057;

        private string() {
        }
    }
}
