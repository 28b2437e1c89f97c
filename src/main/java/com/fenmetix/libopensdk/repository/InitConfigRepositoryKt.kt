/*
 * Keeps a fixed init response as a JSON string and exposes it to other code and to a console entry
 * point. The string has a top-level country list of three entries with name, code and number, an
 * init_map object of named sections, and time and status fields. InitMap's annotations name six of
 * those sections, among them android_auth_type, android_pay_platform and android_pay_platform_ui.
 * Because the sample uses the same names that InitConfigRepository's mappers match, it shows which
 * entries can survive. AppleLogin, GameCenter and Account in android_auth_type, and WeChat, Alipay
 * and UnionPay in android_pay_platform, have no branch there and always map to null.
 */
@file:JvmName("InitConfigRepositoryKt")

package com.fenmetix.libopensdk.repository

import com.fenmetix.libopensdk.api.InitHandler

// Sample init response used for local testing
private val json =
    "  {\n" +
            "    \"country\":[\n" +
            "        {\n" +
            "            \"name\":\"中国\",\n" +
            "            \"code\":\"CN\",\n" +
            "            \"number\":\"+86\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\":\"台湾\",\n" +
            "            \"code\":\"TW\",\n" +
            "            \"number\":\"+886\"\n" +
            "        },\n" +
            "        {\n" +
            "            \"name\":\"にほんこく\",\n" +
            "            \"code\":\"JP\",\n" +
            "            \"number\":\"+81\"\n" +
            "        }\n" +
            "    ],\n" +
            "    \"init_map\":{\n" +
            "        \"bindmobile_server_switch\":{\n" +
            "            \"switch\":\"false\"\n" +
            "        },\n" +
            "        \"usercenter_config_client\":{\n" +
            "            \"items1\":[\n" +
            "                \"customerService\",\n" +
            "                \"userPrivacy\",\n" +
            "                \"manageAccount\"\n" +
            "            ],\n" +
            "            \"items2\":[\n" +
            "                \"deleteApply\"\n" +
            "            ],\n" +
            "            \"switch\":\"true\",\n" +
            "            \"showBalance\":false\n" +
            "        },\n" +
            "        \"usercenter_client_switch\":{\n" +
            "            \"center_url\":\"http://203.0.113.10\",\n" +
            "            \"bind_url\":\"\",\n" +
            "            \"switch\":\"true\"\n" +
            "        },\n" +
            "        \"android_register_type\":{\n" +
            "            \"register_type\":[\n" +
            "                \"Account\",\n" +
            "                \"Mobile\"\n" +
            "            ],\n" +
            "            \"switch\":\"true\"\n" +
            "        },\n" +
            "        \"realname_client_switch\":{\n" +
            "            \"realname_url\":\"http://alpha.example/opensdk-router/open/user/realname\",\n" +
            "            \"switch\":\"true\"\n" +
            "        },\n" +
            "        \"ios_pay_platform\":{\n" +
            "            \"platform\":[\n" +
            "                \"ApplePay\",\n" +
            "                \"Alipay\",\n" +
            "                \"UnionPay\"\n" +
            "            ],\n" +
            "            \"my_pay_info\":{\n" +
            "                \"platform\":\"AiBeiPay\",\n" +
            "                \"url\":\"https://web.iapppay.com/pay/gateway\"\n" +
            "            },\n" +
            "            \"switch\":\"true\"\n" +
            "        },\n" +
            "        \"verification_client_code\":{\n" +
            "            \"switch\":\"false\",\n" +
            "            \"picture_url\":\"http://alpha.example:8092/slider-code/open/\"\n" +
            "        },\n" +
            "        \"code_affect_auth\":{\n" +
            "            \"affect\":\"auth\",\n" +
            "            \"switch\":\"false\"\n" +
            "        },\n" +
            "        \"android_pay_platform\":{\n" +
            "            \"platform\":[\n" +
            "                \"WeChat\",\n" +
            "                \"Alipay\",\n" +
            "                \"UnionPay\",\n" +
            "                \"GooglePlay\",\n" +
            "                \"MyCard\",\n" +
            "                \"PayPal\"\n" +
            "            ],\n" +
            "            \"switch\":\"true\"\n" +
            "        },\n" +
            "        \n" +
            "        \"android_pay_platform_ui\":{\n" +
            "            \"payLabel\":[\n" +
            "                \"visa\",\n" +
            "                \"paypal\",\n" +
            "                \"qiwi\",\n" +
            "                \"paysafeCrard\",\n" +
            "                \"amazonPay\",\n" +
            "                \"googlePay\",\n" +
            "                \"jcb\"\n" +
            "            ],\n" +
            "            \"payPlatform\":[\n" +
            "                \"WorldPay\",\n" +
            "                \"PayPal\",\n" +
            "                \"Xsolla\",\n" +
            "                \"Xsolla\",\n" +
            "                \"Xsolla\",\n" +
            "                \"GooglePlay\",\n" +
            "                \"WorldPay\"\n" +
            "            ],\n" +
            "            \"extendParam\":[\n" +
            "                \"\",\n" +
            "                \"\",\n" +
            "                \"16\",\n" +
            "                \"57\",\n" +
            "                \"235\",\n" +
            "                \"\",\n" +
            "                \"\"\n" +
            "            ],\n" +
            "            \"switch\":\"true\",\n" +
            "            \"target\":[\n" +
            "                \"client\"\n" +
            "            ]\n" +
            "        },\n" +
            "        \n" +
            "        \"ios_ui\":{\n" +
            "            \"style\":\"1\"\n" +
            "        },\n" +
            "        \"show_contract\":{\n" +
            "            \"switch\":\"true\",\n" +
            "            \"contract_url\":\"https://beta.example/#/v2/useragreement?from=client\",\n" +
            "            \"privacy_url\":\"https://beta.example/#/v2/userprivacy?from=client\"\n" +
            "        },\n" +
            "        \"android_auth_type\":{\n" +
            "            \"auth_type\":[\n" +
            "                \"Facebook\",\n" +
            "                \"Google\",\n" +
            "                \"PlayGames\",\n" +
            "                \"AppleLogin\",\n" +
            "                \"GameCenter\",\n" +
            "                \"Twitter\",\n" +
            "                \"Account\",\n" +
            "                \"Line\",\n" +
            "                \"EmailCode\",\n" +
            "                \"Guest\",\n" +
            "                \"VK\"\n" +
            "            ],\n" +
            "            \"switch\":\"true\",\n" +
            "            \"superLoginMode\":\"true\",\n" +
            "            \"firstLoginAutoGuest\":\"true\"\n" +
            "        },\n" +
            "        \"pay_realname_switch\":{\n" +
            "            \"switch\":\"false\"\n" +
            "        },\n" +
            "        \"onekey_server_switch\":{\n" +
            "            \"switch\":\"true\",\n" +
            "            \"rote\":25\n" +
            "        },\n" +
            "        \"force_bindmobile_server_switch\":{\n" +
            "            \"switch\":\"false\"\n" +
            "        }\n" +
            "    },\n" +
            "    \"time\":1665653831495,\n" +
            "    \"status\":\"ok\"\n" +
            "}  "

/**
 * Returns the same private string on every call. The file is named InitConfigRepositoryKt.kt, so
 * Kotlin's default facade class would be InitConfigRepositoryKtKt; the JvmName annotation lets
 * Java callers write InitConfigRepositoryKt.getJson() instead. The payment UI section holds three
 * lists of seven entries each, so the index pairing in parseSignInAndPay stays in bounds for this
 * data. For instance, index 4 pairs amazonPay with Xsolla and 235, and index 6 pairs jcb with
 * WorldPay and an empty param.
 */
public fun getJson(): String {
    return json
}

/**
 * Ignores args. It never calls InitConfigRepository.setInitConfig, so it needs no Activity and
 * saves nothing into the sign-in or payment repositories itself.
 */
fun main(args: Array<String>) {
    // The string starts and ends with spaces and carries literal newlines, and it is passed
    // exactly as built, with no trimming here.
    val handle = InitHandler().handle(json)
    // The string template prints the result's toString, and a null result prints as the text null.
    println("$handle")
}
