package com.fenmetix.libopensdk.isdk;

import java.util.Map;

/**
 * Hands a page the parameters it was opened with.
 */
public interface IFragmentResult {
    void withObjMap(Map<String, Object> map);

    void withStrMap(Map<String, String> map);
}
