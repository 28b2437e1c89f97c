/*
 * Checks whether a string is shaped like an email address, using one precompiled regex; null is
 * rejected.
 */
package com.fenmetix.libopensdk.util;

import java.util.regex.Pattern;

public class ValidTools {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
