/*
 * One country entry from the init answer; every field may be null.
 */
package com.fenmetix.libopensdk.repository

data class Country(val name: String?, val code: String?, val number: String?)
