/*
 * Drives Google sign-in through bus events. On CreateEvent it reads the web client id from the app
 * meta-data and, if one is set, builds a sign-in client that requests email and an ID token, along
 * with the presenter. A GOOGLE navigation event launches the sign-in activity with
 * GOOGLE.actionCode as its request code, signing out first when the event asks to bind an account.
 * The activity result carrying that code is turned into loginSucceed or into a mapped message for
 * loginFailed. Without a client id the client stays null, and each Google login then fails with
 * the developer-error message.
 */
package com.fenmetix.opensdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.bus.Subscribe;
import com.fenmetix.libopensdk.constant.TrackEventType;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.LoginActivityResultEvent;
import com.fenmetix.libopensdk.event.NavigatorEvent;
import com.fenmetix.libopensdk.service.login.presenter.ThirdPartyLoginPresenter;
import com.fenmetix.libopensdk.service.login.presenter.impl.ThirdPartyLoginImpl;
import com.fenmetix.libopensdk.util.AnalyticsTrackUtil;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libopensdk.util.LogUtil;
import com.fenmetix.opensdk.google.R;
import com.fenmetix.opensdk.presenter.impl.GoogleLoginPresenterImpl;

public class Google extends ThirdPartyLoginImpl {

	/**
	 * Stays null until a CreateEvent supplies a non-empty web client id.
	 */
	private GoogleSignInClient mGoogleApiClient;
	private ThirdPartyLoginPresenter presenter;

	public Google() {
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void onCreate(CreateEvent createEvent) {
		Context context = createEvent.getContext();
		String googleWebClientId = AndroidUtil.getAppMetaData(context, GOOGLE_WEB_CLIENT_ID);
		// A missing or empty client id returns early and leaves both the client and the presenter
		// null.
		if (TextUtils.isEmpty(googleWebClientId)) {
			LogUtil.d("server_client_id is empty");
			return;
		}
		// Configure sign-in to request the user's ID, email address, and basic
		// profile. ID and basic profile are included in DEFAULT_SIGN_IN.
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestIdToken(googleWebClientId)
				.build();

		// Build a GoogleSignInClient with the options specified by gso.
		mGoogleApiClient = GoogleSignIn.getClient(context, gso);
		presenter = new GoogleLoginPresenterImpl
				(
						ThreadExecutor.getInstance(),
						MainThreadImpl.getInstance()
				);
	}

	@Subscribe
	public void login(final NavigatorEvent navigatorEvent) {
		if (navigatorEvent.getPageId() == UIPageType.GOOGLE) {
			AnalyticsTrackUtil.INSTANCE.reportLogin(TrackEventType.opensdk_login_google);
			final Context context = navigatorEvent.getContext();

			// A missing isBindAccount entry parses as false, which takes the direct sign-in path.
			isBindAccount = Boolean.parseBoolean(navigatorEvent.getStrMap().get("isBindAccount"));
			if (context != null) {
				if (mGoogleApiClient == null) {
					// loginView is assigned on every path before loginFailed or the sign-in
					// launch, since each outcome is reported against the bridge of this event.
					loginView = (ILoginView)navigatorEvent.getBridge();
					loginFailed(context.getString(R.string.opensdk_google_develop_error));
					return;
				}
				if (isBindAccount) {
					// Signing out first clears the cached account before a bind; the listener is
					// tied to the activity, and onComplete goes ahead whether or not the sign-out
					// succeeded.
					mGoogleApiClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							loginView = (ILoginView)navigatorEvent.getBridge();
							// Play services must report SUCCESS before the sign-in intent is
							// launched; otherwise the service-unavailable message is reported
							// instead.
							if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
								Intent signInIntent = mGoogleApiClient.getSignInIntent();
								((Activity) context).startActivityForResult(signInIntent, UIPageType.GOOGLE.actionCode);
							} else {
								loginFailed(context.getString(R.string.opensdk_google_service_unavailable));
							}
						}
					});
				} else {
					loginView = (ILoginView)navigatorEvent.getBridge();
					// Same availability check and launch as the bind path, without the sign-out
					// step.
					if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
						Intent signInIntent = mGoogleApiClient.getSignInIntent();
						((Activity) context).startActivityForResult(signInIntent, UIPageType.GOOGLE.actionCode);
					} else {
						loginFailed(context.getString(R.string.opensdk_google_service_unavailable));
					}
				}
			}
		}
	}


	@Subscribe
	public void onActivityResult(LoginActivityResultEvent activityResultEvent) {
		int rc = activityResultEvent.getRequestCode();
		Intent data = activityResultEvent.getIntent();
		Context context = activityResultEvent.getContext();
		// Only results whose request code equals GOOGLE.actionCode are handled; results from other
		// launches are ignored.
		if (rc == UIPageType.GOOGLE.actionCode) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleSignInResult(context, task);
		}
	}

	private void handleSignInResult(Context context, Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when sign-in failed, and a null account is also
			// reported as a failure.
			GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
			if (acct != null) {
				// Passes the display name, the provider label, the account id, the ID token and
				// the email in that order.
				loginSucceed(presenter, acct.getDisplayName(), "Google", acct.getId(), acct.getIdToken(), acct.getEmail());
			} else {
				loginFailed(context.getString(R.string.opensdk_google_login_fail));
			}
		} catch (ApiException e) {
			// Map the sign-in status code to a message shown to the user.
			int statusCode = e.getStatusCode();
			String msg;
			// Example: status 12501 (SIGN_IN_CANCELLED) shows the cancel text, while CANCELED (16)
			// and ERROR (13) share the generic failure text. NETWORK_ERROR (7) and TIMEOUT (15)
			// share the network message, and any unlisted code falls back to the library's
			// status-code string.
			switch (statusCode) {
				case GoogleSignInStatusCodes.DEVELOPER_ERROR://10
					msg = context.getString(R.string.opensdk_google_develop_error);
					break;
				case CommonStatusCodes.ERROR://13
					msg = context.getString(R.string.opensdk_google_login_fail);
					break;

				case GoogleSignInStatusCodes.INVALID_ACCOUNT:// 5
					msg = context.getString(R.string.opensdk_google_invalid_account);
					break;
				case GoogleSignInStatusCodes.INTERNAL_ERROR://8
					msg = context.getString(R.string.opensdk_google_internal_error);
					break;
				case GoogleSignInStatusCodes.CANCELED://16
					msg = context.getString(R.string.opensdk_google_login_fail);
					break;
				case CommonStatusCodes.NETWORK_ERROR://7
					msg = context.getString(R.string.opensdk_google_network_error);
					break;

				case CommonStatusCodes.INTERRUPTED://14
					msg = context.getString(R.string.opensdk_google_login_interrupted);
					break;
				case GoogleSignInStatusCodes.SIGN_IN_CANCELLED://12501
					msg = context.getString(R.string.opensdk_google_sign_in_cancel);
					break;
				case CommonStatusCodes.API_NOT_CONNECTED://17
					msg = context.getString(R.string.opensdk_google_api_error);
					break;
				case CommonStatusCodes.TIMEOUT://15
					msg = context.getString(R.string.opensdk_google_network_error);
					break;
				default:
					msg = GoogleSignInStatusCodes.getStatusCodeString(e.getStatusCode());
					break;
			}
			// The raw code is logged next to the chosen message, so the mapping can be checked
			// from the log.
			LogUtil.d("GoogleLogin:failed code=" + e.getStatusCode() + "; msg: " + msg);
			loginFailed(msg);
		}
	}

	/**
	 * The meta-data key looked up in the manifest by onCreate.
	 */
	private static final String GOOGLE_WEB_CLIENT_ID = "GOOGLE_WEB_CLIENT_ID";
}
