/*
 * Implements ResponseRepository by sending every call through one encrypted-envelope path. The
 * caller's parameters are merged with app and device fields and a timestamp, turned into JSON and
 * RSA-encrypted with the SDK public key. They are then sent as field "q", next to "v" holding
 * grant_app. The raw response string is converted by the supplied ApiHandler and delivered to
 * ConnectApi.Callback. Setup errors, encryption errors, network errors, an empty body and a null
 * parse result all reach callback.onFail.
 */
package com.fenmetix.libopensdk.architecture.network;

import android.text.TextUtils;

import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.api.ApiHandler;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.JSONUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.libopensdk.util.RSAUtil;

import java.util.HashMap;
import java.util.Map;

public class ApiClient implements ResponseRepository {

    private static final String POST = "post";
    private static final String GET = "get";
    private static final String DEL = "del";

    @Override
    public void doPost(String url, Map<String, Object> params,
                       ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(POST, url, params, callback, handler);
    }

    @Override
    public void doGet(String url, Map<String, Object> params,
                      ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(GET, url, params, callback, handler);
    }


    @Override
    public void doDel(String url, Map<String, Object> params, ConnectApi.Callback callback, ApiHandler handler) {
        doRequest(DEL, url, params, callback, handler);
    }

    public void doRequest(String method, String url, Map<String, Object> params, final ConnectApi.Callback callback,
                          final ApiHandler handler) {
        // A new HttpBuilder, and with it a new Retrofit and OkHttp client, is built for each
        // request; nothing is shared between calls.
        try {
            HttpBuilder builder = new HttpBuilder.Builder()
                    .baseURL(OpenSDKInst.INSTANCE.baseUrl())
                    .isDebug(false)
                    .header("Accept-Language", OpenSDKInst.INSTANCE.config().getLanguage())
                    .build();
            String encryptStr = generateReqData(params);
            // generateReqData signals encryption failure with an empty string. Throwing here sends
            // it to the catch below, which reports CONFIG_ERROR without sending anything.
            if (encryptStr.isEmpty()) throw new IllegalStateException("Client sign encrypt error");
            Map<String, Object> post = new HashMap<>();
            post.put("q", encryptStr);
            post.put("v", OpenSDKInst.INSTANCE.grantApp());
            // unknown methods fall back to post
            String httpMethod = POST;
            // This maps the SDK's method names onto the names HttpBuilder accepts, where "del"
            // becomes "delete". A null method throws here and is reported as CONFIG_ERROR.
            switch (method) {
                case GET:
                    httpMethod = GET;
                    break;
                case POST:
                    httpMethod = POST;
                    break;
                case DEL:
                    httpMethod = "delete";
                    break;
            }
            builder.doRequest(httpMethod, url, post, new ICallback() {
                @Override
                public void onSuccess(String response) {
                    // Only the response length is logged, not its content.
                    LogUtil.d("响应："+response.length());
                    handle(response, callback, handler);
                }

                @Override
                public void onFailure(ApiError error) {
                    LogUtil.d("异常："+error.getErrorMsg());
                    callback.onFail(error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFail(new ApiError("fail", NetError.CONFIG_ERROR, e.toString()));
        }
    }

    private String generateReqData(Map<String, Object> params) {
        // Copying keeps the caller's map unchanged. The fixed keys put after the copy overwrite
        // any caller keys with the same names.
        Map<String, Object> paramsCrypt = new HashMap<>(params);
        paramsCrypt.put("grant_app", OpenSDKInst.INSTANCE.grantApp());
        paramsCrypt.put("channel", OpenSDKInst.INSTANCE.channel());
        paramsCrypt.put("device_id", OpenSDKInst.INSTANCE.deviceId());
        paramsCrypt.put("device_model", OpenSDKInst.INSTANCE.deviceModel());
        // The timestamp is sent as a decimal string of epoch milliseconds, for example
        // "1700000000000", not as a number.
        paramsCrypt.put("time", String.valueOf(System.currentTimeMillis()));
        LogUtil.d("请求："+paramsCrypt.keySet());
        String encryptStr;
        try {
            encryptStr = RSAUtil.encryptByPublicKey(JSONUtil.objMapToJsonStr(paramsCrypt), OpenSDKInst.INSTANCE.publicKey());
        } catch (Exception e) {
            e.printStackTrace();
            // If encryption fails, doRequest reports it to the callback instead of sending the request.
            encryptStr = "";
            LogUtil.d("Client sign encrypt error");
        }
        return encryptStr;
    }

    private void handle(String response, ConnectApi.Callback callback,
                        ApiHandler handler) {
        // Both a null and an empty body count as failure before the handler sees them; a handler
        // that returns null also yields the default error.
        if (TextUtils.isEmpty(response)) {
            callback.onFail(ErrorUtil.INSTANCE.defaultError());
        } else {
            Object obj = handler.handle(response);

            if(obj == null){
                callback.onFail(ErrorUtil.INSTANCE.defaultError());
            } else {
                callback.onSuccess(obj);
            }

        }
    }
}
