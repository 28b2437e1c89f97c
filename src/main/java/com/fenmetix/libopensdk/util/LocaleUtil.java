/*
 * Builds a language-country tag such as "en-US", preferring the language and country saved through
 * MultiLanguageUtils and otherwise using the activity's current locale.
 */
package com.fenmetix.libopensdk.util;

import android.app.Activity;
import android.os.Build;

import java.util.Locale;

public class LocaleUtil {

    public static String getDefaultLocale(Activity activity) {
        String customLanguage = MultiLanguageUtils.getLanguageSetting(activity);
        String customCountry = MultiLanguageUtils.getCountrySetting(activity);
        Locale locale= null;
        // From API 24 the configuration holds a locale list, so its first entry is taken; older
        // versions expose a single locale field.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            locale = activity.getResources().getConfiguration().getLocales().get(0);
        }else {
            locale = activity.getResources().getConfiguration().locale;
        }
        // The saved pair wins only when both parts are non-empty; a saved "fr" with no country
        // falls through to the activity locale.
        if (!customLanguage.isEmpty() && !customCountry.isEmpty()) {
            String localeId = customLanguage + "-" + customCountry;
            LogUtil.d("本地国家地区代码： " + localeId);
            return localeId;
        }
        LogUtil.d(locale.toString());
        return locale.getLanguage() + "-" + locale.getCountry();
    }

}
