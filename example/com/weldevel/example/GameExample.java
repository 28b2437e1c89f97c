package com.weldevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.belbetra.studydemo.ClickReceiver;
import com.fenmetix.libsupersdk.SuperSDKInst;
import com.fenmetix.libsupersdk.SuperSDKTesting;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.supersdk.utils.NotchScreenUtil;
import com.google.firebase.provider.FirebaseInitProvider;
import com.belbetra.studydemo.DownloadTest;
import com.belbetra.studydemo.MainActivity;
import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.WeldevelPlugin;
import com.weldevel.plugin.WeldevelPluginActivity;
import com.weldevel.plugin.dispath.DispatchUtils;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.architecture.domain.executor.impl.ThreadExecutor;
import com.fenmetix.libopensdk.architecture.threading.MainThreadImpl;
import com.fenmetix.libopensdk.architecture.ui.ILoginView;
import com.fenmetix.libopensdk.base.R;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.ApiError;
import com.fenmetix.libopensdk.model.StartConfig;
import com.fenmetix.libopensdk.model.UserResponse;
import com.fenmetix.libopensdk.repository.SignInRepository;
import com.fenmetix.libopensdk.model.LoginDataKt;
import com.fenmetix.libopensdk.model.PayTypeInfo;
import com.fenmetix.libopensdk.model.SignInInfo;
import com.fenmetix.libopensdk.repository.InitConfigRepositoryKt;
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository;
import com.fenmetix.libopensdk.util.MultiLanguageUtils;
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.opensdk.plugin.OpenSDKPlugins;
import com.fenmetix.opensdk.ui.UserCenterActivity;
import com.fenmetix.opensdk.ui.UserCenterJSHook;
import com.fenmetix.libopensdk.model.GameRoleInfo;
import com.fenmetix.opensdk.presenter.impl.LineLoginPresenterImpl;
import com.fenmetix.opensdk.presenter.impl.TwitterLoginPresenterImpl;
import com.fenmetix.libopensdk.model.OpenSDKOrderInfo;
import com.fenmetix.libopensdk.model.PayUITypeInfo;
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository;
import com.fenmetix.libopensdk.service.pay.ui.PayActivity;
import com.fenmetix.opensdk.ui.WorldPayActivity;
import com.xsolla.android.payments.PayStationActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.PlayGamesSignInActivity;
import com.vk.api.sdk.VKAuthActivity;

import kotlin.Unit;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.json.JSONObject;
import java.util.Arrays;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.AppGalleryProvider;
import standin.MkExProvider;
import standin.StandInServer;

/**
 * Plays the game's part under Robolectric: starts the launcher activity and calls each entry point the way the
 * game's scripts would. Every message Unity receives is printed ("Unity <- ..."). Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    private StandInServer server;
    private ActivityController<WeldevelPluginActivity> game;

    @Before
    public void start() throws Exception {
        File cdn = Files.createTempDirectory("cdn").toFile();
        server = new StandInServer(cdn);
        // Android's part: the app's content providers start with its process (Robolectric makes them on first use)
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.weldevel.act.dmc.global.firebaseinitprovider");
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup();
        step("the game activity started");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void play() throws Exception {
        unitySide();
        superSdk();
        openSdkCore();
        openSdkLogin();
        userCenter();
        openSdkPay();
        channel();
    }

    // ---- Unity-side plugins: download service, web view, CPU temperature, resource dispatch, notification tap ----
    private void unitySide() throws Exception {
        Application app = game.get().getApplication();
        // Android's part: the download service bound by SetUp, the two vendor store providers
        DownloadTest service = Robolectric.buildService(DownloadTest.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadTest.class), service.onBind(null));
        Robolectric.setupContentProvider(AppGalleryProvider.class, AppGalleryProvider.AUTHORITY);
        Robolectric.setupContentProvider(MkExProvider.class, MkExProvider.AUTHORITY);

        step("MainActivity.SetUp and the settings");
        MainActivity.SetUp(UnityPlayer.currentActivity);
        awaitUnity("SetUpServiceSucceed");
        Notification shown = shadowOf(service).getLastForegroundNotification();
        MainActivity.SetDownloadUrlFolder(server.url() + "/cdn");
        MainActivity.SetDownloadTargetFoler(new File(app.getFilesDir(), "res").getPath());
        MainActivity.SetLimitSpeed(false);
        MainActivity.SetCouldAutoLoadWithMobileNet(true);
        Files.write(new File(server.cdnRoot, "level1.bundle").toPath(), new byte[150000]);
        Files.write(new File(server.cdnRoot, "level2.bundle").toPath(), new byte[2000]);
        Files.write(new File(server.cdnRoot, "patch.bundle").toPath(), new byte[300]);

        step("paused: BeginDownloadFileList of two files and AddDownloadTask of a third wait");
        MainActivity.PauseThread();
        MainActivity.BeginDownloadFileList("level1.bundle,150000|level2.bundle,2000", 0);
        MainActivity.AddDownloadTask("patch.bundle,300", true);
        idle(1000);
        step("progress while paused: " + MainActivity.GetTotalLoadedProgress() + "%; ResumThread");
        MainActivity.ResumThread();
        awaitUnity("LoadAllCompleted");
        step("getters: loaded " + MainActivity.GetLoadedSize() + ", loading " + MainActivity.GetLoadingSize() + ", speed "
                + MainActivity.GetLoadingSpeed() + ", progress " + MainActivity.GetTotalLoadedProgress() + "%");

        step("a tap on the download notification, then ClickReceiver");
        shown.contentIntent.send();
        step("started " + shadowOf(app).getNextStartedActivity());
        app.sendBroadcast(new Intent(app, ClickReceiver.class));
        idle(0);
        step("started " + shadowOf(app).getNextStartedActivity());
        MainActivity.CancelLoad();
        step("CancelLoad: notifications left " + shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        step("WeldevelPlugin.OpenWebview (one bad message, one good), CloseWebview, GetCpuTemp");
        WeldevelPlugin plugin = new WeldevelPlugin();
        plugin.OpenWebview("http://127.0.0.1/notice;40");
        plugin.OpenWebview("http://127.0.0.1/notice;40;0;40;0");
        idle(0);
        step("web view over the game: " + shadowOf(plugin.webView).getLastLoadedUrl() + " " + plugin.webView.getLayoutParams().width
                + "x" + plugin.webView.getLayoutParams().height);
        plugin.CloseWebview("");
        idle(0);
        step("web view closed: " + (plugin.webView == null) + "; CPU temperature " + plugin.GetCpuTemp());

        step("DispatchUtils.TryFindResourceAndCopy from the Huawei store, then from an unknown channel");
        File delivered = new File(DispatchUtils.getSDPath() + "/Download/gameresource/com.weldevel.gqdfzz.huawei/obb.res");
        delivered.getParentFile().mkdirs();
        Files.write(delivered.toPath(), "the store's resource".getBytes());
        File release = new File(app.getExternalFilesDir(null), "release");
        release.mkdirs();
        DispatchUtils.TryFindResourceAndCopy(app, DispatchUtils.HUAWEI, "obb.res", MkExProvider.md5(delivered), release.getPath());
        awaitUnity("GetDispatchResResult");
        DispatchUtils.NotifyDispatchOver(app, DispatchUtils.HUAWEI, true);
        step("released " + new File(release, "obb.res").length() + " bytes; the store heard " + AppGalleryProvider.reports);
        DispatchUtils.TryFindResourceAndCopy(app, "AND0000", "obb.res", "", release.getPath());
        step("Restart and KillProcess end the process (System.exit): the tests run them, not the example");
    }

    // ---- SuperSDK from the game activity: init, login, pay, plugin calls, support checks, release, notch data ----
    private void superSdk() throws Exception {
        WeldevelPluginActivity activity = game.get();
        SuperSDKInst sdk = SuperSDKInst.instance();
        ISDKListener listener = new ISDKListener() {
            @Override
            public void onSuccess(int type, Object data) {
                step("the game's listener: success " + type + " " + data);
            }

            @Override
            public void onFail(int type, ErrorInfo error) {
                step("the game's listener: fail " + type + " " + error);
            }
        };
        step("SuperSDK init: submit config, remote SDK config, channel SDK " + DataManager.getInstance().getSdkId());
        sdk.setSdkReqUrl(server.url());
        sdk.init(listener, listener);
        for (int i = 0; i < 500 && DataHelper.instance().getSdkConfig() == null; i++) {
            idle(20);
        }
        step("submit config " + DataHelper.instance().getSubmitConfig() + ", SDK config " + DataHelper.instance().getSdkConfig());

        step("login (no channel SDK inited: must init first)");
        sdk.login();
        step("it asked: the explain dialog, then the system request: " + SuperSDKTesting.permissionAsked(activity, true));
        step("pay twice while not logged in: each fails, the second is taken too");
        SSDKPayInfo info = new SSDKPayInfo();
        info.setUid("u1");
        info.setRoleGrade("12");
        info.setCpOrderId("order-1");
        sdk.pay(info);
        sdk.pay(info);

        step("call NativeShareShare with text, link and an image");
        File image = new File(activity.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        sdk.call("NativeShareShare", Map.of("text", "Join me ", "link", "https://example.com/i/7", "image", image.getPath()));
        step("the storage permission: " + SuperSDKTesting.permissionAsked(activity, true));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        step("share chooser: " + send.getStringExtra(Intent.EXTRA_TEXT) + " + " + send.getParcelableExtra(Intent.EXTRA_STREAM));

        step("call FirebaseTokenGet, FirebaseTopicSubscribe, FirebaseTopicUnsubscribe, UploadFirebaseCustomLog");
        sdk.call("FirebaseTokenGet", Map.of("UNITY_OBJ", "PlatformSDKCallBack", "UNITY_PLUGIN_CALLBACK", "OnFirebaseToken"));
        sdk.call("FirebaseTopicSubscribe", Map.of("topicName", "news,events"));
        sdk.call("FirebaseTopicUnsubscribe", Map.of("topicName", "events"));
        sdk.call("UploadFirebaseCustomLog", Map.of("Log", "a custom log"));
        idle(2000);
        step("Firebase's topic queue: " + activity.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                .getString("topic_operation_queue", ""));
        step("call GooglePlayScoreInvoke");
        sdk.call("GooglePlayScoreInvoke", Map.of("UNITY_OBJ", "PlatformSDKCallBack", "UNITY_PLUGIN_CALLBACK", "OnReviewResult"));
        awaitUnity("OnReviewResult");

        step("isSupported(NativeShareShare) " + sdk.isSupported("NativeShareShare") + ", isSubscribed(AndShare, NativeShareShare) "
                + sdk.isSubscribed("com.fenmetix.supersdk.plugin.AndShare", "NativeShareShare") + ", isSubscribed(AndShare, Nothing) "
                + sdk.isSubscribed("com.fenmetix.supersdk.plugin.AndShare", "Nothing"));
        sdk.setServerId(7);
        sdk.setHasExitDialog(false);
        step("deprecated getters: the game activity " + (sdk.getmActivity() == activity) + ", debug " + sdk.isDebug()
                + ", landscape " + sdk.isLandScape() + ", app channel " + sdk.getAppChannelId());
        sdk.release();
        step("release: logged in " + sdk.isLogin());
        NotchScreenUtil.getNotchData(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, json -> step("notch data " + json));
    }

    // ---- OpenSDK login (OpenSDKInst.login, switchAccount): start pages, every sign-in type, quick login, account
    // history, contract pages; the game's callback prints what it gets ----
    // ---- OpenSDK core: init against the stand-in server, language, the two sample mains ----
    private void openSdkCore() throws Exception {
        Activity activity = game.get();
        String[] result = {null};
        OpenSDKInst.INSTANCE.fetchConfig(activity, new StartConfig(AndroidUtil.getAppMetaData(activity, "OPENSDK_GRANT_APP"),
                AndroidUtil.getAppMetaData(activity, "OPENSDK_CHANNEL"), AndroidUtil.getAppMetaData(activity, "OPENSDK_PUBLIC_KEY"),
                server.url() + StandInServer.OPENSDK), (uid, code, message) -> {
                    result[0] = code + " (" + message + ")";
                    return Unit.INSTANCE;
                });
        until(() -> result[0] != null);
        step("OpenSDK init: " + result[0] + "; sign-in " + SignInRepository.INSTANCE.findAll().stream().map(SignInInfo::getAuthType).toList()
                + "; pay " + PayTypeInfoRepository.INSTANCE.findAll().stream().map(PayTypeInfo::getPayType).toList());
        for (String tag : new String[]{"ru-RU", "xx-XX", "en-US"}) {
            MultiLanguageUtils.changeLanguage(activity, tag);
            step("OpenSDK language " + tag + ": requests now say Accept-Language: " + OpenSDKInst.INSTANCE.config().getLanguage());
        }
        step("OpenSDK sample mains: the login answer and the init config, parsed");
        LoginDataKt.main(new String[0]);
        InitConfigRepositoryKt.main(new String[0]);
    }

    private ActivityController<MainLoginActivity> loginPage;

    private void openSdkLogin() throws Exception {
        WeldevelPluginActivity activity = game.get();
        // Android's part: Facebook's init provider starts with the app. No requests to Facebook's servers from here.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FacebookSdk.setExecutor(r -> { });
        OpenSDKPlugins.INSTANCE.createOnce(activity);
        openSdkInit();
        step("OpenSDK login: a first login shows the sign-in list; close, then back from it");
        openLogin(false);
        view(R.id.close).performClick();
        loginResult();
        openLogin(false);
        loginPage.get().onBackPressed();
        loginResult();
        step("firstLoginAutoGuest on: a first login is a guest login by itself");
        server.opensdkFirstLoginAutoGuest = "true";
        openSdkInit();
        openLogin(false);
        loginResult();
        step("superLoginMode on and a stored account: a quick login by itself");
        server.opensdkSuperLoginMode = "true";
        openSdkInit();
        openLogin(false);
        loginResult();
        step("switchAccount skips it: the quick page; its account history: add an account -> the sign-in list -> e-mail");
        openLogin(true);
        row(history(2), 1).performClick();
        signIn("EmailCode");
        email("", true);
        email("player", true);
        email("player@example.com", false);
        email("player@example.com", true);
        until(() -> server.opensdkMail.containsKey("player@example.com"));
        for (String code : new String[]{"000000", server.opensdkMail.get("player@example.com")}) {
            step("the code page, mailed " + server.opensdkMail + ": code " + code);
            ((EditText) view(R.id.captcha_code)).setText(code);
            view(R.id.login).performClick();
            until(() -> loginPage.get().isFinishing() || toast().equals("The code is wrong"));
            step(loginPage.get().isFinishing() ? "logged in" : "toast " + toast());
        }
        loginResult();
        server.opensdkSuperLoginMode = "false";
        openSdkInit();
        step("the quick page: its account history, delete the guest; select the e-mail account");
        openLogin(false);
        row(history(3), 1).findViewById(R.id.del_account).performClick();
        row(history(2), 0).findViewById(R.id.account_container).performClick();
        loginResult();
        step("the server expired the token: quick login removes the account, the sign-in list follows");
        server.opensdkExpireTokens();
        openLogin(false);
        row(history(2), 0).findViewById(R.id.account_container).performClick();
        until(() -> top().equals("OtherLoginFragment"));
        step("toast " + toast() + ", page " + top() + "; Google: this machine has no Play services");
        signIn("Google");
        step("toast " + toast() + "; Google's result intents: cancelled, then an account");
        googleResult(new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        step("toast " + toast());
        googleResult(new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa("g-1", "id-token",
                "player@gmail.com", "Player", null, null, null, 0L, "g-1", new HashSet<>())));
        loginResult();
        step("Facebook: its login activity answers with a token");
        addAccount("Facebook");
        ShadowActivity.IntentForResult facebook = shadowOf(loginPage.get()).getNextStartedActivityForResult();
        step("started " + facebook.intent.getComponent().getShortClassName());
        LoginClient.Request request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "fb-1", List.of("email", "public_profile"),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        shadowOf(loginPage.get()).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token)));
        loginResult();
        step("VK: its sign-in page (stand-in), an e-mail, allow");
        addAccount("VK");
        ShadowActivity.IntentForResult vk = shadowOf(loginPage.get()).getNextStartedActivityForResult();
        Activity vkPage = Robolectric.buildActivity(VKAuthActivity.class, vk.intent).setup().get();
        ((EditText) vkPage.findViewById(android.R.id.edit)).setText("player@vk.example");
        vkPage.findViewById(android.R.id.button1).performClick();
        shadowOf(loginPage.get()).receiveResult(vk.intent, shadowOf(vkPage).getResultCode(), shadowOf(vkPage).getResultIntent());
        loginResult();
        step("Play Games: its account picker (stand-in), a player name");
        addAccount("PlayGames");
        Activity picker = Robolectric.buildActivity(PlayGamesSignInActivity.class, shadowOf(loginPage.get()).getNextStartedActivity()).setup().get();
        ((EditText) picker.findViewById(android.R.id.edit)).setText("Player One");
        picker.findViewById(android.R.id.button1).performClick();
        loginResult();
        step("the contract and privacy pages from the sign-in list and the e-mail page");
        addAccount(null);
        links(R.id.other_privacy_agree);
        signIn("EmailCode");
        links(R.id.email_privacy_agree);
        view(R.id.close).performClick();
        loginResult();
        step("the Line and Twitter presenters (no plugin here): loginCheck and requestToken reach the server");
        ILoginView view = new ILoginView() {
            public void onLoginSuccess(UserResponse r) { step("the view: logged in " + r.getPageId() + " " + r.getUser().getExtra()); }
            public void onLoginWaiting(String text) { step("the view: waiting " + text); }
            public void onLoginFail(ApiError e) { step("the view: failed " + e.getErrorMsg()); }
            public void onLoginCancel() { }
        };
        new LineLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance()).loginCheck("Line player", "line-1", "t", "1.0", view, null);
        TwitterLoginPresenterImpl twitter = new TwitterLoginPresenterImpl(ThreadExecutor.getInstance(), MainThreadImpl.getInstance());
        twitter.requestToken("1.0", view, (oauthToken, url) -> {
            step("the Twitter view: authorize at " + url);
            twitter.loginCheck("Tweeter", oauthToken, "tweeter-1", "1.0", view, null);
        });
        idle(1000);
    }

    private void openSdkInit() throws InterruptedException {
        boolean[] done = {false};
        Activity activity = game.get();
        OpenSDKInst.INSTANCE.fetchConfig(activity, new StartConfig(AndroidUtil.getAppMetaData(activity, "OPENSDK_GRANT_APP"),
                AndroidUtil.getAppMetaData(activity, "OPENSDK_CHANNEL"), AndroidUtil.getAppMetaData(activity, "OPENSDK_PUBLIC_KEY"),
                server.url() + StandInServer.OPENSDK), (uid, code, message) -> {
                    done[0] = true;
                    return Unit.INSTANCE;
                });
        until(() -> done[0]);
    }

    /** the game calls OpenSDKInst.login (or switchAccount); Android starts the login page */
    private void openLogin(boolean switchAccount) throws InterruptedException {
        WeldevelPluginActivity activity = game.get();
        if (switchAccount) {
            OpenSDKInst.INSTANCE.switchAccount(activity);
        } else {
            OpenSDKInst.INSTANCE.login(activity, (user, code, message) -> {
                step("the game's login callback: " + code + " " + user);
                return Unit.INSTANCE;
            });
        }
        loginOpened();
    }

    private Intent loginIntent;

    /** Android starts the login page the game activity asked for */
    private void loginOpened() throws InterruptedException {
        loginIntent = started(game.get(), MainLoginActivity.class);
        loginPage = Robolectric.buildActivity(MainLoginActivity.class, loginIntent).setup();
        until(() -> !top().isEmpty() || loginPage.get().isFinishing());
        step("login page: " + top());
    }

    /** the login page ends; its result reaches the game activity, which hands it to OpenSDK */
    private void loginResult() throws InterruptedException {
        until(() -> loginPage.get().isFinishing());
        int code = shadowOf(loginPage.get()).getResultCode();
        Intent data = shadowOf(loginPage.get()).getResultIntent();
        loginPage.pause().stop().destroy();
        shadowOf(game.get()).receiveResult(loginIntent, code, data);
        idle(0);
    }

    private String top() {
        Fragment page = loginPage.get().getSupportFragmentManager().findFragmentById(R.id.login_container);
        return page == null ? "" : page.getClass().getSimpleName();
    }

    private View view(int id) {
        return loginPage.get().getSupportFragmentManager().findFragmentById(R.id.login_container).requireView().findViewById(id);
    }

    private void signIn(String type) throws InterruptedException {
        until(() -> view(R.id.other_login) != null);
        int position = SignInRepository.INSTANCE.findAllKeys().indexOf(UIPageType.getPageTypeByName(type));
        ((RecyclerView) view(R.id.other_login)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(0);
        step("tapped " + type + ": page " + top());
    }

    /** the quick page's account history (the accounts and "add"), laid out */
    private RecyclerView history(int rows) throws InterruptedException {
        until(() -> ((TextView) view(R.id.account_name)).getText().length() > 0);
        view(R.id.account_name).performClick();
        RecyclerView list = (RecyclerView) shadowOf(game.get().getApplication()).getLatestPopupWindow().getContentView();
        until(() -> rows == 0 || list.getAdapter().getItemCount() == rows);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** opens the quick page, adds an account from its history: the sign-in list, then the sign-in type */
    private void addAccount(String type) throws InterruptedException {
        openLogin(false);
        RecyclerView list = history(0);
        row(list, list.getAdapter().getItemCount() - 1).performClick();
        idle(0);
        if (type != null) {
            signIn(type);
        }
    }

    private void email(String address, boolean consent) throws InterruptedException {
        ((CheckBox) view(R.id.check_contract)).setChecked(consent);
        ((EditText) view(R.id.account_id)).setText(address);
        view(R.id.ok).performClick();
        idle(0);
        step("address '" + address + "'" + (consent ? "" : ", no consent") + ": " + (top().equals("EmailFragment") ? "toast " + toast() : "page " + top()));
    }

    private void links(int text) throws InterruptedException {
        for (int link = 0; link < 2; link++) {
            TextView agree = (TextView) view(text);
            ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[link].onClick(agree);
            until(() -> top().equals("WebViewFragment"));
            step("web page " + shadowOf((WebView) view(R.id.webview)).getLastLoadedUrl());
            loginPage.get().onBackPressed();
            until(() -> !top().equals("WebViewFragment"));
        }
    }

    private void googleResult(Intent data) throws InterruptedException {
        ReflectionHelpers.callInstanceMethod(loginPage.get(), "onActivityResult", ClassParameter.from(int.class, UIPageType.GOOGLE.actionCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data));
        idle(0);
    }

    // ---- OpenSDK user center (OpenSDKInst.userCenter): its page calls the "Android" bridge (called here as the page's
    // script would: no script runs under Robolectric); results reach the game's login callback ----
    private UserCenterActivity center;

    private void userCenter() throws Exception {
        WeldevelPluginActivity activity = game.get();
        step("OpenSDKInst.userCenter(role, \"home\"): the page, with the last account; Android.init, Android.report");
        UserCenterJSHook page = openCenter();
        page.init("{\"callback\":\"onInit\"}");
        idle(0);
        JSONObject user = new JSONObject(pageGot());
        page.report("{\"step\":\"usercenter\",\"reportNum\":\"1\",\"eventName\":\"open\",\"states\":\"ok\"}");
        step("recorded: " + lastTrack());
        step("Android.bindAccount VK: VK's sign-in page (stand-in) in bind mode, an e-mail, allow");
        page.bindAccount("{\"authType\":\"VK\",\"callback\":\"onBind\"}");
        idle(0);
        ShadowActivity.IntentForResult vk = shadowOf(center).getNextStartedActivityForResult();
        Activity vkPage = Robolectric.buildActivity(VKAuthActivity.class, vk.intent).setup().get();
        ((EditText) vkPage.findViewById(android.R.id.edit)).setText("player@vk.example");
        vkPage.findViewById(android.R.id.button1).performClick();
        shadowOf(center).receiveResult(vk.intent, shadowOf(vkPage).getResultCode(), shadowOf(vkPage).getResultIntent());
        idle(0);
        pageGot();
        step("Android.bindResult ok: the account, now bound to VK, is stored");
        page.bindResult(new JSONObject().put("status", "ok").put("open_id", user.get("open_id")).put("token", user.get("token"))
                .put("oauth_type", "VK").put("nickname", user.get("nick_name")).put("user_id", user.get("user_id")).toString());
        centerResult();
        step("Android.bindResult with the cancel code, then with another error (recorded; the page stays open)");
        openCenter().bindResult("{\"status\":\"fail\",\"error_code\":\"2042\"}");
        centerResult();
        openCenter().bindResult("{\"status\":\"fail\",\"error_code\":\"17\",\"error_msg\":\"already bound\"}");
        step("still open: " + !center.isFinishing() + ", result " + shadowOf(center).getResultCode() + ", recorded: " + lastTrack());
        step("the page's file input (the picture permission taken back in the settings): the explain dialog, the system"
                + " request, then the picture picker");
        shadowOf(activity.getApplication()).denyPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        WebView web = center.findViewById(R.id.webview);
        ValueCallback<Uri[]> answer = uris -> step("the page's file input got " + Arrays.toString(uris));
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(center).getLastRequestedPermission();
        step("asked for " + Arrays.toString(asked.requestedPermissions) + "; the user allows");
        shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
        center.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, answer, null);
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        step("Android.exit, switchAccount, login, logout");
        page.exit();
        centerResult();
        openCenter().switchAccount();
        centerResult();
        step("started " + shadowOf(activity).getNextStartedActivity());
        openCenter().login();
        centerResult();
        step("started " + shadowOf(activity).getNextStartedActivity());
        openCenter().logout();
        centerResult();
    }

    /** the game opens the user center; Android starts it; its page loads */
    private UserCenterJSHook openCenter() throws InterruptedException {
        OpenSDKInst.INSTANCE.userCenter(game.get(), new GameRoleInfo("role-7", "Knight"), "home");
        return centerOpened();
    }

    private Intent centerIntent;

    /** Android starts the user center the game activity asked for; its page loads */
    private UserCenterJSHook centerOpened() throws InterruptedException {
        centerIntent = started(game.get(), UserCenterActivity.class);
        center = Robolectric.buildActivity(UserCenterActivity.class, centerIntent).setup().get();
        until(() -> shadowOf((WebView) center.findViewById(R.id.webview)).getLastLoadedUrl() != null);
        pageGot();
        return (UserCenterJSHook) shadowOf((WebView) center.findViewById(R.id.webview)).getJavascriptInterface("Android");
    }

    /** prints what the page last got (a page load, or javascript:callback('json')); returns it (the json) */
    private String pageGot() {
        String url = shadowOf((WebView) center.findViewById(R.id.webview)).getLastLoadedUrl();
        step("the page got " + url);
        return url.replaceAll("^javascript:\\w+\\('(.*)'\\)$", "$1");
    }

    private static String lastTrack() {
        return ShadowLog.getLogsForTag("OpenSDK").stream().filter(l -> l.msg.startsWith("track ")).reduce((a, b) -> b).get().msg;
    }

    /** the user center's result reaches the game activity, which hands it to OpenSDK */
    private void centerResult() throws InterruptedException {
        until(() -> center.isFinishing());
        step("user center closed with result " + shadowOf(center).getResultCode());
        shadowOf(game.get()).receiveResult(centerIntent, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        idle(0);
    }

    private static String toast() {
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void until(java.util.function.BooleanSupplier what) throws InterruptedException {
        for (int i = 0; i < 1000 && !what.getAsBoolean(); i++) {
            idle(10);
        }
    }

    // ---- OpenSDK pay (OpenSDKInst.pay): the pay page; Google Play, Xsolla, WorldPay and a label whose method is
    // not enabled, from their cells; the game's callback prints what it gets ----
    private PayActivity payPage;

    private void openSdkPay() throws Exception {
        OpenSDKPlugins.INSTANCE.createOnce(game.get());
        openSdkInit();
        openPay();
        step("the pay page: '" + this.<TextView>payView("product").getText() + "', '" + this.<TextView>payView("price").getText()
                + "', cells " + PayUITypeInfoRepository.INSTANCE.findAll().stream().map(PayUITypeInfo::getPayUIType).toList());
        payView("close_pay").performClick();
        payResult();
        openPay();
        tap("googlePay", "Google Play (no store here)");
        until(() -> !toast().isEmpty());
        step("toast: " + toast());
        tap("qiwi", "Xsolla: the user leaves the pay station unpaid");
        subPage(PayStationActivity.class, page -> { });
        tap("jcb", "WorldPay: a refused card");
        subPage(WorldPayActivity.class, page -> worldPay(page, "failed"));
        tap("visa", "WorldPay: back on the WorldPay page");
        subPage(WorldPayActivity.class, Activity::onBackPressed);
        tap("visa", "WorldPay: the user pays");
        subPage(WorldPayActivity.class, page -> worldPay(page, "success"));
        payResult();
        PayUITypeInfoRepository.INSTANCE.save(new PayUITypeInfo("paypal", "PayPal", "", R.drawable.opensdk_pay_paypal));
        openPay();
        tap("paypal", "paypal: the server's PayPal, which the manifest leaves off");
        payPage.onBackPressed();
        payResult();
    }

    /** the game pays for an order; Android starts the pay page */
    private void openPay() throws InterruptedException {
        step("OpenSDKInst.pay");
        OpenSDKInst.INSTANCE.pay(game.get(), new OpenSDKOrderInfo("u1", "cp-1", "diamond_500", "Diamond Pack 500", "4.99", "USD", "", ""),
                (info, code, message) -> {
                    step("the game's pay callback: " + code + " " + info);
                    return Unit.INSTANCE;
                });
        payOpened();
    }

    private Intent payIntent;

    /** Android starts the pay page the game activity asked for */
    private void payOpened() throws InterruptedException {
        payIntent = started(game.get(), PayActivity.class);
        payPage = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
    }

    /** the next activity of this class started for result (earlier parts leave others in Robolectric's list) */
    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        while (true) {
            ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
            if (next == null) {
                idle(10);
            } else if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
    }

    private <T extends View> T payView(String name) {
        return payPage.findViewById(AndroidUtil.getIdentifier(payPage, name));
    }

    /** taps the cell of a pay-UI label (the cells laid out); prints a toast it shows at once */
    private void tap(String label, String what) throws InterruptedException {
        step(what);
        ShadowToast.reset();
        RecyclerView cells = payView("pay_page");
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 2000);
        List<String> labels = PayUITypeInfoRepository.INSTANCE.findAll().stream().map(PayUITypeInfo::getPayUIType).toList();
        cells.getChildAt(labels.indexOf(label)).performClick();
        idle(0);
        if (!toast().isEmpty()) step("toast: " + toast());
    }

    /** the page the pay page started runs (the user acts on it); its result goes back to the pay page */
    private <T extends Activity> void subPage(Class<T> cls, java.util.function.Consumer<T> user) throws Exception {
        Intent started = started(payPage, cls);
        T page = Robolectric.buildActivity(cls, started).setup().get();
        user.accept(page);
        step(cls.getSimpleName() + " ends: " + shadowOf(page).getResultCode() + " " + shadowOf(page).getResultIntent()
                + (page instanceof PayStationActivity ? " " + shadowOf(page).getResultIntent().getExtras() : ""));
        shadowOf(payPage).receiveResult(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        idle(0);
        if (!toast().isEmpty()) step("toast: " + toast());
    }

    /** a button of the WorldPay page: the browser follows it to the app's pay scheme */
    private void worldPay(WorldPayActivity page, String result) {
        WebView web = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        try (okhttp3.Response r = new okhttp3.OkHttpClient.Builder().followRedirects(false).build().newCall(
                new okhttp3.Request.Builder().url(shadowOf(web).getLastLoadedUrl() + "&result=" + result).build()).execute()) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, r.header("Location"));
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** the pay page's result reaches the game activity, which hands it to OpenSDK */
    private void payResult() throws InterruptedException {
        until(() -> payPage.isFinishing());
        shadowOf(game.get()).receiveResult(payIntent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        idle(0);
    }

    // ---- The SuperSDK channel over OpenSDK: the game's SuperSDKInst calls open OpenSDK's pages from the game
    // activity; their results reach the game activity, which hands them to OpenSDK; the game's listener prints ----
    private void channel() throws Exception {
        WeldevelPluginActivity activity = game.get();
        SuperSDKInst sdk = SuperSDKInst.instance();
        ISDKListener listener = new ISDKListener() {
            public void onSuccess(int type, Object data) {
                step("the game's listener: success " + type + " " + (data instanceof PaymentData ? "order " + ((PaymentData) data).getPayInfo().getCpOrderId() : data));
            }

            public void onFail(int type, ErrorInfo error) { step("the game's listener: fail " + type + " " + error); }
        };
        step("SuperSDKInst.init, the OpenSDK server setting (OPENSDK_URL) at the stand-in: the channel inits OpenSDK");
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData
                .putString("OPENSDK_URL", server.url() + StandInServer.OPENSDK);
        sdk.setSdkReqUrl(server.url());
        sdk.init(listener, listener);
        until(StatusManager::isInitSuccess);
        while (shadowOf(activity).getNextStartedActivityForResult() != null) { } // the pages started before
        step("login (the phone-state permission was granted above): the OpenSDK login page; login again while it is open");
        sdk.login();
        loginOpened();
        sdk.login();
        idle(0);
        step("the second login started " + shadowOf(activity).peekNextStartedActivityForResult() + "; the user closes the page");
        view(R.id.close).performClick();
        loginResult();
        step("login again: add an account -> the sign-in list -> Guest");
        sdk.login();
        loginOpened();
        RecyclerView accounts = history(0);
        row(accounts, accounts.getAdapter().getItemCount() - 1).performClick();
        idle(0);
        signIn("Guest");
        loginResult();
        step("logged in " + sdk.isLogin() + " as " + DataManager.getInstance().getCurUID() + "; pay: the OpenSDK pay page");
        sdk.pay(payInfo("order-21"));
        payOpened();
        tap("visa", "WorldPay: the user pays");
        subPage(WorldPayActivity.class, page -> worldPay(page, "success"));
        payResult();
        step("pay again: the user closes the pay page; the next pay is taken (back)");
        sdk.pay(payInfo("order-22"));
        payOpened();
        payView("close_pay").performClick();
        payResult();
        sdk.pay(payInfo("order-23"));
        payOpened();
        payPage.onBackPressed();
        payResult();
        step("call userCenter: its page; the user leaves it");
        sdk.call("userCenter", Map.of("roleId", "role-7", "roleName", "Knight", "page", "home"));
        centerOpened().exit();
        centerResult();
        step("call switchAccount: the login page in switch mode; enter the game with the last account");
        sdk.call("switchAccount", Map.of());
        loginOpened();
        until(() -> ((TextView) view(R.id.account_name)).getText().length() > 0);
        view(R.id.login).performClick();
        loginResult();
    }

    private static SSDKPayInfo payInfo(String order) {
        SSDKPayInfo info = new SSDKPayInfo();
        info.setUid(DataManager.getInstance().getCurUID());
        info.setRoleGrade("12");
        info.setCpOrderId(order);
        info.setProductId("diamond_500");
        info.setProductName("Diamond Pack 500");
        info.setAmount("4.99");
        info.setCurrency("USD");
        return info;
    }

    /** runs the main looper until Unity got a message with this method, at most 15 s */
    private static void awaitUnity(String method) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            synchronized (UnityPlayer.messages) {
                if (UnityPlayer.messages.stream().anyMatch(m -> m.contains("." + method + "("))) {
                    return;
                }
            }
            idle(20);
        }
        step("no " + method + " within 15 s");
    }

    /** runs the main looper for ms (once when 0) */
    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    static void step(String what) {
        System.out.println("== " + what);
    }
}
