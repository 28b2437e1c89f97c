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


    public String eventNo;

    SupportLanguageType(String eventNo) {
        this.eventNo = eventNo;
    }

    private static final HashMap<String, SupportLanguageType> eventNoMap = new HashMap<>();
    static {
        for (SupportLanguageType eventType : SupportLanguageType.values()) {
            eventNoMap.put(eventType.eventNo, eventType);
        }
    }

    /**
     * Exact, case-sensitive match on the tag, e.g. "zh-TW". Returns null for an unknown or null
     * code.
     */
    public static SupportLanguageType getByCode(String code) {
        return eventNoMap.get(code);
    }
}
