// Stand-in for the VK Android SDK 2.x (not served): told when the stored token expires.
package com.vk.api.sdk;

public interface VKTokenExpiredHandler {
    void onTokenExpired();
}
