package com.fenmetix.libopensdk.architecture.network;

/**
 * model error
 */
public enum NetError {

    /**
     * 配置错误
     */
    CONFIG_ERROR(1110),
    /**
     * 网络错误
     */
    NETWORK_ERROR(1111),
    /**
     * 返回错误
     */
    RESPONSE_ERROR(1112),
    /**
     * url 错误
     */
    URL_ERROR(1113),
    /**
     * 解析错误
     */
    PARSE_ERROR(1114);

    /**
     * 错误码
     */
    public Integer errorNo;

    /**
     * Codes run from 1110 to 1114. HttpBuilder puts the network, response and parse codes into
     * ApiError.
     */
    NetError(int errorNo) {
        this.errorNo = errorNo;
    }

}
