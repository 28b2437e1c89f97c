package com.fenmetix.libopensdk.constant;

import java.util.HashMap;

/**
 * OpenSDK pages. actionCode is also the request code of a sign-in started for result, so it stays in
 * 16 bits and apart from the other request codes in use (1, 2, 12346, Facebook's 64206).
 * authType is the server's auth-type name (DataKeys.AuthType), null for pages that are no sign-in.
 */
public enum UIPageType {
    ALL(3001, null),
    QUICK(3002, null),
    GUEST(3003, DataKeys.AuthType.GUEST),
    MOBILE_CODE(3004, DataKeys.AuthType.DYNAMIC),
    EMAIL_CODE(3005, DataKeys.AuthType.EMAIL_CODE),
    FACEBOOK(3006, DataKeys.AuthType.FACEBOOK),
    GOOGLE(3007, DataKeys.AuthType.GOOGLE),
    PLAY_GAMES(3008, DataKeys.AuthType.PLAY_GAMES),
    VK(3009, DataKeys.AuthType.VK),
    LINE(3010, DataKeys.AuthType.LINE),
    TWITTER(3011, DataKeys.AuthType.TWITTER),
    GAME_CONTRACT(3012, null),
    GAME_PRIVACY(3013, null),
    USER_CENTER(3014, null);

    public final int actionCode;
    public final String authType;

    private static final HashMap<String, UIPageType> byName = new HashMap<>();
    static {
        for (UIPageType type : values()) {
            if (type.authType != null) {
                byName.put(type.authType, type);
            }
        }
    }

    UIPageType(int actionCode, String authType) {
        this.actionCode = actionCode;
        this.authType = authType;
    }

    /**
     * By the server's auth-type name, e.g. "PlayGames" gives PLAY_GAMES; null for an unknown name.
     */
    public static UIPageType getPageTypeByName(String name) {
        return byName.get(name);
    }
}
