/*
 * Holds pay UI settings; the three lists default to empty, while switch must always be given.
 */
package com.fenmetix.libopensdk.repository

data class PayUIConfig(
    val payLabel:List<String> = emptyList(),
    val payPlatform:List<String>  = emptyList(),
    val extendParam:List<String>  = emptyList(),
    val switch:String,
)
