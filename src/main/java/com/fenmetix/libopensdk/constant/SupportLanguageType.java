/*
 * Lists the supported languages, each tied to a language-region tag, and maps a tag back to its
 * constant with a HashMap built at class load. Lookup is an exact match, so an unknown tag returns
 * null.
 */
package com.fenmetix.libopensdk.constant;

import java.util.HashMap;

public enum SupportLanguageType {

    de("de-DE"),
    en("en-US"),
    es("es-ES"),
    fr("fr-FR"),
    ko("ko-KO"),
    pt("pt-PT"),
    ru("ru-RU"),
    th("th-TH"),
    zhc("zh-CN"),
    zht("zh-TW"),
    zhh("zh-HK");


    public String code;

    SupportLanguageType(String code) {
        this.code = code;
    }

    private static final HashMap<String, SupportLanguageType> codeMap = new HashMap<>();
    static {
        for (SupportLanguageType type : SupportLanguageType.values()) {
            codeMap.put(type.code, type);
        }
    }

    public static SupportLanguageType getByCode(String code) {
        return codeMap.get(code);
    }
}
