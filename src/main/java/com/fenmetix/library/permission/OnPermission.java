package com.fenmetix.library.permission;

import java.util.List;

/**
 * The answer of a permission request: always called once.
 */
public interface OnPermission {
    void permissionResult(boolean allGranted, List<String> granted, List<String> denied);
}
