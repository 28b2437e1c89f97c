/*
 * Serves as the base for login interactors. The protected helpers send requests to the login and
 * guest-check endpoints through ResponseRepository. A response with status "ok" becomes
 * callback.success; any other status becomes callback.fail with an ErrorUtil error, and transport
 * errors pass straight through. run() does nothing, so subclasses call these helpers themselves. A
 * Handler is created in the constructor, so the constructor must run on a thread that has a
 * Looper.
 */
package com.fenmetix.libopensdk.architecture.domain.interactors.base;

import android.os.Handler;

import com.fenmetix.libopensdk.api.AbstractHandler;
import com.fenmetix.libopensdk.api.UserHandler;
import com.fenmetix.libopensdk.architecture.domain.configuration.Config;
import com.fenmetix.libopensdk.architecture.domain.executor.Executor;
import com.fenmetix.libopensdk.architecture.domain.executor.MainThread;
import com.fenmetix.libopensdk.architecture.network.ConnectApi;
import com.fenmetix.libopensdk.architecture.network.ResponseRepository;
import com.fenmetix.libopensdk.architecture.network.ServerError;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.GuestLoginStatus;
import com.fenmetix.libopensdk.model.LoginInfo;
import com.fenmetix.libopensdk.model.UserExtra;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.repository.dao.User;
import com.fenmetix.libopensdk.util.ErrorUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLoginInteractor extends AbstractInteractor {

    /**
     * This is the minimum time in milliseconds between sending a login request and delivering its
     * success; it is measured from each helper's startTime.
     */
    public static final int DELAY_TIME = 0;
    private ResponseRepository responseRepository;
    private Handler handler;

    public AbstractLoginInteractor(Executor executor, MainThread mainThread, ResponseRepository responseRepository) {
        super(executor, mainThread);
        this.responseRepository = responseRepository;
        // The no-argument Handler binds to the constructing thread's Looper and throws if that
        // thread has none. Delayed successes run on that thread.
        handler = new Handler();
    }

    @Override
    public void run() {
    }

    /**
     * Sends a GET to the login endpoint with the stored open_id and token, plus channel as
     * clientId and type as temp_id.
     */
    protected void refreshToken(final User user, String channel, String type, final Interactor.Callback<UserResponse> callback) {

        final long startTime = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<>();
        map.put("open_id", user.getOpenId());
        map.put("token", user.getToken());
        map.put("clientId", channel);
        map.put("temp_id", type);

        responseRepository.doGet(Config.LOGIN, map, new ConnectApi.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse loginInfo) {
                // The status match here is case-sensitive, while request() ignores case: a status
                // of "OK" fails here but succeeds there.
                if ("ok".equals(loginInfo.getStatus())) {
                    loginInfo.setPageId(user.getPageId());

                    LoginInfo userInfo = loginInfo.getUser();
                    // A placeholder extra holding only the stored user name is added when the
                    // server returned a user without one. An existing extra is kept as it is.
                    if (userInfo != null && userInfo.getExtra() == null) {
                        UserExtra extra = new UserExtra(user.getName());
                        loginInfo.getUser().setExtra(extra);
                    }

                    responseOk(callback, loginInfo, startTime);
                } else {
                    // For an expired token the failure message is the error code itself, not the
                    // server text, so callers can detect that case. The null check keeps toString
                    // from throwing.
                    if (loginInfo.getErrorCode() != null && ServerError.TOKEN_EXPIRED.errorCode.equals(loginInfo.getErrorCode())) {
                        callback.fail(ErrorUtil.INSTANCE.responseError(loginInfo.getErrorCode().toString()));
                    } else {
                        callback.fail(ErrorUtil.INSTANCE.responseError(loginInfo.getErrorMsg()));
                    }
                }
            }

            @Override
            public void onFail(ApiError error) {
                callback.fail(error);
            }
        }, new UserHandler());
    }

    /**
     * Sends a POST with the caller's map as it is and stamps the page id on a successful response.
     */
    protected void request(final UIPageType pageId, Map<String, Object> map, final Interactor.Callback<UserResponse> callback) {
        final long startTime = System.currentTimeMillis();

        responseRepository.doPost(Config.LOGIN, map, new ConnectApi.Callback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse loginInfo) {
                if ("ok".equalsIgnoreCase(loginInfo.getStatus())) {
                    loginInfo.setPageId(pageId);
                    responseOk(callback, loginInfo, startTime);
                } else {
                    callback.fail(ErrorUtil.INSTANCE.responseError(loginInfo.getErrorMsg()));
                }
            }

            @Override
            public void onFail(ApiError error) {
                callback.fail(error);
            }
        }, new UserHandler());
    }

    /**
     * 账号检测 接口请求数据
     */
    protected void reqCheckGuestLogin(final UIPageType pageId, Map<String, Object> map, final Interactor.Callback<GuestLoginStatus> callback) {
        // Parses the response with a generic AbstractHandler for GuestLoginStatus, not
        // UserHandler. A status other than "ok" fails with an empty message.
        responseRepository.doPost(Config.GUEST_LOGIN_CHECK, map, new ConnectApi.Callback<GuestLoginStatus>() {
            @Override
            public void onSuccess(GuestLoginStatus info) {
                if ("ok".equalsIgnoreCase(info.getStatus())) {
                    // 返回结果给上层处理
                    callback.success(info);
                } else {
                    callback.fail(ErrorUtil.INSTANCE.responseError(""));
                }
            }

            @Override
            public void onFail(ApiError error) {
                callback.fail(error);
            }
        }, new AbstractHandler<>(GuestLoginStatus.class));
    }

    /**
     * The elapsed time is diff = now - startTime. If diff is below DELAY_TIME, success is posted
     * after the remaining DELAY_TIME - diff ms; otherwise it runs at once. For example, with
     * DELAY_TIME 0 and 120 ms elapsed, 120 >= 0, so success runs directly on the thread that
     * delivered the response.
     */
    private void responseOk(final Interactor.Callback<UserResponse> callback, final UserResponse loginInfo,
                            long startTime) {
        long diff = System.currentTimeMillis() - startTime;
        if (diff >= DELAY_TIME) {
            callback.success(loginInfo);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.success(loginInfo);
                }
            }, DELAY_TIME - diff);
        }
    }
}
