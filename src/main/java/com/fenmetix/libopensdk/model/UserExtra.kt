/*
 * Gson target for the user_extra block; nickname is null when absent.
 */
package com.fenmetix.libopensdk.model

data class UserExtra(val nickname: String?)
