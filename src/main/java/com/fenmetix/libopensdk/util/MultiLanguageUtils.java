/*
 * Stores a user-chosen language and country in shared preferences and applies them to an app's
 * resources. changeLanguage validates a tag like "zh-CN", saves its two parts and then notifies
 * OpenSDKInst. attachBaseContext later reads the saved pair back and, when both parts exist,
 * rewrites the resource configuration of the given context. LocaleUtil reads the same saved pair
 * to report the active locale.
 */
package com.fenmetix.libopensdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.constant.SupportLanguageType;

import java.util.Locale;

public class MultiLanguageUtils {
    /**
     * Preference group name; the next two constants are the keys for the saved language and
     * country inside it.
     */
    public static final String LANGUAGE_TAG = "opensdk_language";
    public static final String CUSTOM_LANGUAGE = "customLanguage";
    public static final String CUSTOM_COUNTRY = "customCountry";

    /**
     * Reads the device-wide system configuration rather than the given context's, so an app-level
     * locale set by setAppLanguage does not change the result.
     */
    public static Locale getSystemLocale(Context context) {
        LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        return localeListCompat.get(0);
    }

    public static void changeLanguage(Context context, String locale) {
        if (locale != null && !locale.isEmpty()) {
            // The code must match a known SupportLanguageType before it is split; an unknown code
            // is logged and nothing is saved.
            SupportLanguageType type = SupportLanguageType.getByCode(locale);
            if (null == type) {
                LogUtil.e(locale + "设置此语言不支持");
                return;
            } else {
                LogUtil.d("设置的语言为" + type + "   " + locale);
            }
            // Only a two-part tag is accepted: "zh-CN" saves "zh" and "CN", while "zh" or
            // "zh-Hans-CN" is rejected and the stored setting stays as it was.
            String[] localeStrArr = locale.split("-");
            if (localeStrArr.length != 2) {
                LogUtil.e(locale + "设置此语言格式不正确");
                return;
            }
            saveLanguageCountrySetting(context, localeStrArr[0], localeStrArr[1]);
            // The settings are written before OpenSDKInst is notified, so a read through
            // getLanguageSetting at that point already returns the new value.
            OpenSDKInst.INSTANCE.updateLanguage(locale);
        }
    }

    public static void saveLanguageCountrySetting(Context context, String language,String country){
        SharedPrefsUtil.putString(context, LANGUAGE_TAG, CUSTOM_LANGUAGE,language);
        SharedPrefsUtil.putString(context, LANGUAGE_TAG, CUSTOM_COUNTRY,country);
    }
    /**
     * Both getters return an empty string when nothing has been saved, and callers in this
     * document take that as having no custom setting.
     */
    public static String getLanguageSetting(Context context){
        return SharedPrefsUtil.getString(context, LANGUAGE_TAG, CUSTOM_LANGUAGE,"");
    }
    public static String getCountrySetting(Context context){
        return SharedPrefsUtil.getString(context, LANGUAGE_TAG, CUSTOM_COUNTRY,"");
    }

    /**
     * Changes the resources of the given context in place and returns that same context; without a
     * complete saved pair the context is returned untouched.
     */
    public static Context attachBaseContext(Context context) {
        String customLanguage = getLanguageSetting(context);
        String customCountry = getCountrySetting(context);
        if (!customLanguage.isEmpty() && !customCountry.isEmpty()) {
            Locale newLocale = new Locale(customLanguage, customCountry);
            setAppLanguage(context, newLocale);
        }
        return context;
    }

    private static void setAppLanguage(Context context, Locale locale) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();

        // The branches differ in how the locale is placed on the configuration (setLocale from API
        // 17, the public locale field before that), and each one ends by pushing it into the
        // resources with updateConfiguration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 在 Android 7.0 及以上版本上设置语言
            config.setLocale(locale);
            context.createConfigurationContext(config);
            resources.updateConfiguration(config, dm);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 在 Android 4.2 及以上版本上设置语言
            config.setLocale(locale);
            resources.updateConfiguration(config, dm);
        } else {
            // 在低于 Android 4.2 的版本上设置语言
            config.locale = locale;
            resources.updateConfiguration(config, dm);
        }
    }
}
