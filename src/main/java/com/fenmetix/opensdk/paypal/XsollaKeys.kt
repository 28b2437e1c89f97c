/*
 * Holds the sandbox mode key and the platform version string.
 */
package com.fenmetix.opensdk.paypal

class XsollaKeys{
    companion object{
        const val SANDBOX = "SandBoxMode"
        const val PLATFORM_VERSION = "1.0"
    }
}
