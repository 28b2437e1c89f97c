package com.fenmetix.supersdk;

/**
 * Extension data for the game: the Firebase messaging token.
 */
public class FirebaseInfo {
    private final String token;

    public FirebaseInfo(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
