/*
 * Gson target for my_pay_info: a platform name and a url, both nullable.
 */
package com.fenmetix.libopensdk.repository

data class MyCardConfig(val platform: String?, val url: String?)
