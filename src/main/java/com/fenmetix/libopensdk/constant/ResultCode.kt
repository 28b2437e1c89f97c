package com.fenmetix.libopensdk.constant

/**
 * result 结果码
 */

enum class ResultCode constructor(val code: Int) {

    /**
     * init 相关
     */
    INIT_SUCCESS(2001), // init 成功
    INIT_FAIL(2002), // init 失败

    /**
     * 用户操作相关
     */
    LOGIN_SUCCESS(2011), // 登录成功
    /**
     * Codes run in blocks of ten per group: 200x init, 201x account, 202x pay, 203x native login,
     * 204x native bind. Add new codes inside their group's block.
     */
    LOGIN_FAIL(2012), // 登录失败
    LOGIN_CANCEL(2013), // 登录取消
    LOGOUT(2014), // 登出
    SWITCH_ACCOUNT(2015), // 切换账号
    LOGIN(2016), // 登录

    /**
     * 支付相关
     */
    PAY_SUCCESS(2021), // 支付成功
    PAY_FAIL(2022), // 支付失败
    PAY_CANCEL(2023), // 支付取消
    PAY_WAIT_CHECK(2024), // 支付待确认
    PAYING(2025), // 正在支付

    /**
     * 原生 登录相关
     */
    NATIVE_LOGIN(2031), // 原生登录
    NATIVE_LOGOUT(2032), // 原生登出
    NATIVE_SWITCH_ACCOUNT(2033), // 原生切换账号

    /**
     * 原生 绑定 账号相关
     */
    NATIVE_BIND_SUCCESS(2041), // 原生绑定成功
    NATIVE_BIND_CANCEL(2042), // 原生绑定取消
    NATIVE_BIND_FAILED(2043), // 原生绑定失败
}
