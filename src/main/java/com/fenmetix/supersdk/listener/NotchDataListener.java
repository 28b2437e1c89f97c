package com.fenmetix.supersdk.listener;

/**
 * Hears NotchScreenUtil.getNotchData's answer (JSON).
 */
public interface NotchDataListener {
    void setNotchData(String json);
}
