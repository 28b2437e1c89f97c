/*
 * Gathers shared string keys and fixed values in nested holder classes, one per area such as UI,
 * login methods, payment, captcha, binding and common fields. Every member is a static final
 * literal, so nothing here holds state. ThirdPartyLoginImpl and PayActivity use these constants as
 * BindEvent data keys, intent extra keys and broadcast parameter names.
 */
package com.fenmetix.libopensdk.constant;

public class DataKeys {

    /**
     * FAIL is the first argument PayActivity passes to ApiError when it reports a pay
     * configuration error.
     */
    public static final String OK = "ok";
    public static final String FAIL = "fail";

    public static class UI {
        public static final String CLOSE_BUTTON = "close_button";
        /**
         * Same value as Mobile.BACK_BUTTON, so either constant addresses the same entry.
         */
        public static final String BACK_BUTTON = "back_button"; // String

        public static final int LONG = 0;
        public static final int SHORT = 1;
    }

    public static class Dynamic {
        public static final String TARGET = "mobile_login";
        /**
         * Same value as Captcha.TARGET_ID, and Dynamic.MOBILE likewise equals Mobile.PHONE_NUMBER.
         */
        public static final String TARGET_ID = "target_id";
        public static final String MOBILE = "mobile";
    }

    public static class User {
        public static final String HOME = "home";
        public static final String CONTRACT = "#/";
        public static final String PAGE = "page";

        public static final String INFO = "info";

        public static final String USER_ID = "user_id";
        public static final String NICK_NAME = "nickname";
        /**
         * Same value as Common.PLATFORM_UID; ThirdPartyLoginImpl stores the third-party open id
         * under it in successful bind events.
         */
        public static final String PLATFORM_UID = "platform_uid";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String OPEN_ID = "open_id";
        /**
         * Bind events include this entry only when the user extra data is non-null.
         */
        public static final String USER_EXTRA = "user_extra";
        public static final String ROLE_INFO = "role_info";
        public static final String TOKEN = "token";
        public static final String USER_CENTER_PAGE = "USER_CENTER_PAGE";

        public static final String BIND_ACCOUNTS = "bind_accounts";

        /**
         * Holds one of the AuthType values on a successful bind and an empty string on a failed or
         * cancelled one.
         */
        public static final String OAUTH_TYPE = "oauth_type";
    }

    public static class Device {
        public static final String DEVICE_ID = "device_id";
        public static final String DEVICE_MODEL = "device_model";

        public static final String ANDROID = "Android";
    }

    public static class Payment {
        public static final String UID = "uid";
        /**
         * The order id is stored under the bare key id.
         */
        public static final String ORDER_ID = "id";
        public static final String PRODUCT_ID = "product_id";
        public static final String APP_DATA = "app_data";
        public static final String PRODUCT_AMOUNT = "product_amount";
        public static final String PRODUCT_NAME = "product_name";
        public static final String NOTIFY_URL = "notify_url";
        public static final String CURRENCY = "currency";
        /**
         * PayActivity reads its OpenSDKOrderInfo extra under this key and forwards the same object
         * under it in the pay broadcast.
         */
        public static final String ORDER_INFO = "order_info";
        // --------------常量
        public static final String MYCARD = "MyCard";
        public static final String XSOLLA = "Xsolla";
        public static final String GOOGLE_PLAY = "GooglePlay";
        public static final String PAYPAL = "PayPal";
        public static final String WORLDPAY = "WorldPay";
        //pay_ui跳转类型
        public static final String PAY_UI_TYPE = "pay_ui_type";

        public static final String paypal="paypal";//paypal支付;
        public static final String paysafeCrard="paysafeCrard";
        public static final String amazonPay="amazonPay";
        public static final String visa="visa";
        public static final String qiwi="qiwi";
        public static final String jcb="jcb";
        public static final String googlePay="googlePay";
    }

    public static class Captcha {
        /**
         * Same value as Dynamic.TARGET_ID; SECURITY also equals Email.SECURITY.
         */
        public static final String TARGET_ID = "target_id";
        public static final String TARGET = "target";
        public static final String SECURITY = "security";
    }

    public static class Mobile {
        public static final String PHONE_NUMBER = "mobile";
        public static final String PASSWORD = "password";
        public static final String COUNTRY = "country";

        public static final String BACK_BUTTON = "back_button";
        public static final String CONTRACT_CHECKED = "contract_checked";
    }

    public static class Email {
        public static final String TARGET = "email_login";
        public static final String ACCOUNT = "username";
        public static final String BIND = "check_bind_mail";
        public static final String CAPTCHA = "mail";
        public static final String SECURITY = "security";
    }

    public static class Twitter {
        public static final String AUTH_TOKEN = "oauth_token";
        public static final String AUTH_VERIFIER = "oauth_verifier";
    }

    public static class Guest {
        /**
         * Same value as Common.GUEST_TEMP_ID.
         */
        public static final String TEMP_ID = "temp_id";
    }

    public static class Contract {
        public static final String CHECK_STATUS = "check_status";
    }


    public static class Common {
        public static final String GRANT_APP = "grant_app";
        public static final String VERSION = "version";
        public static final String CHANNEL = "channel";
        public static final String SIGN = "sign";
        public static final String PLATFORM = "platform";
        /**
         * Unlike the snake_case keys, this one and AUTO_GUEST_MODE, SWITCH_ACCOUNT and SUPER_LOGIN
         * are camelCase and must be matched exactly.
         */
        public static final String CLIENT_ID = "clientId";

        public static final String GUEST_TEMP_ID = "temp_id";
        public static final String AUTO_GUEST_MODE = "autoGuestMode";
        public static final String SWITCH_ACCOUNT = "switchAccount";
        public static final String SUPER_LOGIN = "isSuperLogin";

        /**
         * ThirdPartyLoginImpl puts its PLATFORM_VERSION value under this key in successful bind
         * events.
         */
        public static final String PLATFORM_VERSION = "platform_version";
        public static final String PLATFORM_UID = "platform_uid";
    }

    public static class AuthType {
        /**
         * line login
         */
        public static final String LINE = "Line";
        /**
         * vk login
         */
        public static final String VK = "VK";
        /**
         * facebook login
         */
        public static final String FACEBOOK = "Facebook";
        /**
         * twitter login
         */
        public static final String TWITTER = "Twitter";
        /**
         * google login
         */
        public static final String GOOGLE = "Google";
        /**
         * google play games login
         */
        public static final String PLAY_GAMES = "PlayGames";
        /**
         * Dynamic(手机动态验证码)
         */
        public static final String DYNAMIC = "Dynamic";
        /**
         * emailCode(邮箱验证码)
         */
        public static final String EMAIL_CODE = "EmailCode";
        /**
         * Account(账号登录)
         */
        public static final String ACCOUNT = "Account";
        /**
         * Guest(游客)
         */
        public static final String GUEST = "Guest";
    }

    public static class Action {
        public static final String SWITCH = "switch";
        /**
         * 绑定
         */
        public static final String ADD = "add";
    }

    public static class Bind {
        public static final String BIND_STATUS = "bindStatus";
        public static final String BIND_ACCOUNT = "isBindAccount";
        /**
         * Carries the message of a failed or cancelled third-party bind in the event that
         * ThirdPartyLoginImpl posts.
         */
        public static final String BIND_MESSAGE = "bindMessage";
    }
}
