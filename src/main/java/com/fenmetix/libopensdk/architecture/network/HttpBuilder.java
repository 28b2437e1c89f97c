/*
 * Wraps a Retrofit HttpService so that callers issue requests by method name and get back plain
 * strings. Builder collects the base URL, headers and OkHttp settings, then build() creates
 * Retrofit and the service. HttpBuilder holds the merged headers, picks the service call for the
 * method and enqueues it asynchronously. The outcome is sent to ICallback as follows: a 2xx body
 * string goes to onSuccess; a non-2xx error body becomes RESPONSE_ERROR; a failure while reading
 * becomes PARSE_ERROR; a transport failure becomes NETWORK_ERROR.
 */
package com.fenmetix.libopensdk.architecture.network;

import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpBuilder {

    private Map<String, String> mHeaders = new HashMap<>();
    private HttpService mHttpService;

    private HttpBuilder(Map<String, String> headers, HttpService httpService) {
        // The defaults are set first and putAll runs last, so caller headers with the same key
        // replace them; a caller "Connection" value would replace "close".
        this.mHeaders.put("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        this.mHeaders.put("Connection", "close");
        this.mHeaders.put("Charset", "UTF-8");
        this.mHeaders.putAll(headers);
        this.mHttpService = httpService;
    }

    public void doGet(String url, Map<String, Object> parameters, ICallback callback) {
        doRequest("get", url, parameters, callback);
    }

    public void doPost(String url, Map<String, Object> parameters, ICallback callback) {
        doRequest("post", url, parameters, callback);
    }


    public void doDelete(String url, Map<String, Object> parameters, ICallback callback) {
        doRequest("delete", url, parameters, callback);
    }


    public void doPostJson(String url, Map<String, Object> parameters, ICallback callback) {
        doRequest("post_json", url, parameters, callback);
    }

    /**
     * Method names must match exactly and in lowercase. Any other value, including "GET", falls
     * through to a form POST.
     */
    public void doRequest(final String method, final String url, final Map<String, Object> parameters, final ICallback callback) {
        Call<ResponseBody> responseBodyCall;
        switch (method) {
            case "get":
                responseBodyCall = mHttpService.get(url, parameters, mHeaders);
                break;
            case "post":
                responseBodyCall = mHttpService.post(url, parameters, mHeaders);
                break;
            case "delete":
                responseBodyCall = mHttpService.delete(url, parameters, mHeaders);
                break;
            case "post_json":
                // For this method, parameters go as a JSON body instead of form fields.
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), JSONUtil.objMapToJsonStr(parameters));
                // Without the form Content-Type header, which would relabel the JSON body.
                Map<String, String> jsonHeaders = new HashMap<>(mHeaders);
                jsonHeaders.remove("Content-Type");
                responseBodyCall = mHttpService.postJson(url, body, jsonHeaders);
                break;
            default:
                responseBodyCall = mHttpService.post(url, parameters, mHeaders);
        }
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // isSuccessful means a 2xx status. For 204 or 205, Retrofit gives a null body,
                    // so string() throws and the catch reports PARSE_ERROR.
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        callback.onSuccess(result);
                    } else {
                        // The server's error text becomes the ApiError message, so error details
                        // from the response reach the caller.
                        String result = response.errorBody().string();
                        ApiError apiError = new ApiError("fail", NetError.RESPONSE_ERROR, result);
                        callback.onFailure(apiError);
                    }
                } catch (Exception e) {
                    ApiError apiError = new ApiError("fail", NetError.PARSE_ERROR, e.toString());
                    callback.onFailure(apiError);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // This is reached when no HTTP response was received, for example when the
                // connection fails or times out, or when the call is cancelled.
                ApiError apiError = new ApiError("fail", NetError.NETWORK_ERROR, t.toString());
                callback.onFailure(apiError);
            }
        });
    }


    public static class Builder {

        private String baseUrl;
        private Map<String, String> headers = new HashMap<>();
        private OkHttpClient okHttpClient;
        private HttpService httpService;
        private HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        private OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

        /**
         * The logging interceptor goes on okHttpClientBuilder only. BODY logs full request and
         * response bodies, while BASIC logs only request and response lines.
         */
        public Builder isDebug(boolean debug) {
            if (debug) {
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            }
            okHttpClientBuilder.addInterceptor(logging);
            return this;
        }

        public Builder baseURL(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        /**
         * A supplied client replaces the one from okHttpClientBuilder, so interceptors added by
         * isDebug are not used.
         */
        public Builder client(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers.putAll(headers);
            return this;
        }

        public Builder header(String key, String value) {
            this.headers.put(key, value);
            return this;
        }

        /**
         * Retrofit throws here if baseUrl is null, malformed or does not end in "/". ApiClient
         * catches that as CONFIG_ERROR.
         */
        public HttpBuilder build() {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient != null ? okHttpClient : okHttpClientBuilder.build())
                    .build();
            // No converter factory is added, so the service methods work with raw ResponseBody,
            // which Retrofit supports by default.
            httpService = retrofit.create(HttpService.class);
            return new HttpBuilder(headers, httpService);
        }

    }
}
