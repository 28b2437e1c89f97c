/*
 * Drives Facebook sign-in through bus events. A FACEBOOK navigation event that carries a context
 * creates the callback manager if it is missing, builds a fresh presenter and registers a login
 * callback. It then starts the SDK login from the event's activity with the email and
 * public_profile read permissions. The activity-result event feeds the callback manager, whose
 * callback ends in loginSucceed, loginCancel or loginFailed. The destroy event drops the manager,
 * so later results are ignored and the next login creates a new one.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.LoginActivityDestroyEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.facebook.R;
import com.fenmetix.opensdk.presenter.impl.FacebookLoginPresenterImpl;

import java.util.Arrays;

public class Facebook extends ThirdPartyLoginImpl {

	private CallbackManager callbackManager;
	private ThirdPartyLoginPresenter presenter;

	public Facebook(){
		BusProvider.getInstance().register(this);
		// The SDK is fully initialised when the plugin is built, before any login event can
		// arrive.
		FacebookSdk.fullyInitialize();
	}

	@Subscribe
	public void login(final NavigatorEvent navigatorEvent) {
		LogUtil.d(String.valueOf(navigatorEvent.getPageId().actionCode));
		final Context context = navigatorEvent.getContext();
		// isBindAccount is taken from every event, including ones for other pages, before the page
		// check; a missing value parses as false.
		isBindAccount = Boolean.parseBoolean(navigatorEvent.getStrMap().get("isBindAccount"));
		if (context != null && navigatorEvent.getPageId() == UIPageType.FACEBOOK) {
			AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_facebook);
			loginView = (ILoginView)navigatorEvent.getBridge();
			// The manager is kept across logins and cleared only by the destroy event.
			if (callbackManager == null) {
				callbackManager = CallbackManager.Factory.create();
			}

			// A new presenter is built on each login, and the success callback passes the current
			// one to loginSucceed.
			presenter = new FacebookLoginPresenterImpl
					(
							ThreadExecutor.getInstance(),
							MainThreadImpl.getInstance()
					);


			LoginManager.getInstance().registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							AccessToken accessToken = loginResult.getAccessToken();
							String token = accessToken.getToken();
							String uid = accessToken.getUserId();
							Profile profile = Profile.getCurrentProfile();
							// The nickname stays an empty string when no current profile is
							// loaded.
							String nickname = "";
							if (profile != null) {
								nickname = Profile.getCurrentProfile().getName();
							}

							loginSucceed(presenter, nickname, "Facebook", uid, token);
						}

						@Override
						public void onCancel() {
							loginCancel(context.getString(R.string.opensdk_facebook_sign_in_cancel));
						}

						@Override
						public void onError(FacebookException e) {
							LogUtil.e(e);
							loginFailed(e.getMessage());
						}
					});
			// The event's context is cast to Activity, so a Facebook login event must carry an
			// activity context.
			LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("email", "public_profile"));
		}
	}

	@Subscribe
	public void onDestroy(LoginActivityDestroyEvent onDestroyEvent) {
		callbackManager = null;
	}

	@Subscribe
	public void onActivityResult(LoginActivityResultEvent activityResultEvent) {
		// The manager is null when no Facebook login has started or after the destroy event, and
		// the result is then ignored; any exception while handling it is reported through
		// loginFailed.
		if (callbackManager != null) {
			try {
				callbackManager.onActivityResult(activityResultEvent.getRequestCode(), activityResultEvent.getResultCode(), activityResultEvent.getIntent());
			} catch (Exception e) {
				loginFailed(e.getMessage());
			}
		}
	}
}
