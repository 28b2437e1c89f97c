// Stand-in for the VK Android SDK 2.x (not served): the permission scopes VKLogin asks for.
package com.vk.api.sdk.auth;

public enum VKScope {
    OFFLINE, EMAIL
}
