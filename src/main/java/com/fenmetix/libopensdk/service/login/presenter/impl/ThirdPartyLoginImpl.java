/*
 * Routes the outcome of a third-party sign-in either to a login flow or to an account-binding
 * flow. Bind mode applies only when isBindAccount is set and no loginView is attached. In bind
 * mode, results are posted on the bus as BindEvent objects. Otherwise a success goes to the
 * presenter's loginCheck, and a cancel or failure goes to the loginView. Both public fields are
 * read at call time, so they must be set before a result method runs.
 */
package com.fenmetix.libopensdk.service.login.presenter.impl;

import android.text.TextUtils;

import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.constant.DataKeys;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.event.BindEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.ErrorUtil;
import com.fenmetix.libopensdk.util.LogUtil;

public class ThirdPartyLoginImpl {

    /**
     * Sent as the platform version both to loginCheck and in successful bind events.
     */
    public static final String PLATFORM_VERSION = "1.0";
    public ILoginView loginView;
    public boolean isBindAccount = false;

    public void loginSucceed(ThirdPartyLoginPresenter thirdPartyLoginPresenter,String loginKey,String authType,String openId,String accessToken){
        // Delegates with a null userExtra, which a bind event then leaves out.
        this.loginSucceed(thirdPartyLoginPresenter, loginKey, authType, openId, accessToken, null);
    }

    public void loginSucceed(ThirdPartyLoginPresenter thirdPartyLoginPresenter,String loginKey,String authType,String openId,String accessToken,String userExtra){
        if(this.isBindAccount()){
            this.bindSuccess(authType,openId, accessToken,userExtra);
        }else{
            // A null or empty loginKey falls back to openId as the name shown while waiting.
            String displayName = TextUtils.isEmpty(loginKey) ? openId : loginKey;
            thirdPartyLoginPresenter.loginCheck(displayName, openId, accessToken, PLATFORM_VERSION, this.loginView,userExtra);
        }
    }

    public void loginCancel(String message){
        if(this.isBindAccount()){
            this.bindFail(message);
        }else{
            // When no view is attached, a cancel outside bind mode is dropped.
            if(this.loginView != null) this.loginView.onLoginCancel();
        }
    }

    public void loginFailed(String message){
        if(this.isBindAccount()){
            this.bindFail(message);
        }else{
            if(this.loginView != null) this.loginView.onLoginFail(ErrorUtil.INSTANCE.responseError(message));
        }
    }

    private void bindSuccess(String authType,String openId,String accessToken,String userExtra){
        BindEvent event = new BindEvent();
        event.setData(DataKeys.User.OAUTH_TYPE,authType);
        event.setData(DataKeys.Common.PLATFORM_VERSION,PLATFORM_VERSION);
        event.setData(DataKeys.User.PLATFORM_UID,openId);
        event.setData(DataKeys.User.ACCESS_TOKEN,accessToken);
        if(userExtra != null){
            event.setData(DataKeys.User.USER_EXTRA,userExtra);
        }
        BusProvider.getInstance().post(event);
    }

    /**
     * In bind mode both failure and cancel end here: oauth_type is set to an empty string instead
     * of an auth type, and the failure is also reported to analytics as guest_bind_failed.
     */
    private void bindFail(String message){
        BindEvent event = new BindEvent();
        event.setData(DataKeys.User.OAUTH_TYPE,"");
        event.setData(DataKeys.Bind.BIND_MESSAGE,message);
        LogUtil.d("三方取消绑定:"+message);
        AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.guest_bind_failed,"",message);
        BusProvider.getInstance().post(event);
    }

    private boolean isBindAccount(){
        // A non-null loginView overrides the flag, so login handling wins whenever a view is set.
        return this.loginView == null && this.isBindAccount;
    }
}
