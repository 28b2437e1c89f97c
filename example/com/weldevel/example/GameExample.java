/*
 * Runs one full pass of the game's Android side under Robolectric. start() builds a local HTTP
 * server on a temp folder, then the game activity; play() runs the Unity-side plugin calls and
 * then the SuperSDK flows, in that order; stop() shuts the server. Nothing reports back directly,
 * so the helpers poll instead: until, awaitUnity and started keep running the main looper in 10 ms
 * rounds until a condition holds. The test then builds each page the code asked for and hands its
 * result back with receiveResult. game, loginPage and loginIntent carry state from step to step,
 * so loginOpened must run before view and loginResult.
 */
package com.weldevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbetra.studydemo.DownloadTest;
import com.belbetra.studydemo.MainActivity;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.fenmetix.libopensdk.OpenSDKInst;
import com.fenmetix.libopensdk.base.R;
import com.fenmetix.libopensdk.model.LoginDataKt;
import com.fenmetix.libopensdk.model.PayUITypeInfo;
import com.fenmetix.libopensdk.repository.InitConfigRepositoryKt;
import com.fenmetix.libopensdk.repository.PayUITypeInfoRepository;
import com.fenmetix.libopensdk.service.login.ui.MainLoginActivity;
import com.fenmetix.libopensdk.service.pay.ui.PayActivity;
import com.fenmetix.libopensdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.SuperSDKInst;
import com.fenmetix.libsupersdk.SuperSDKTesting;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.opensdk.ui.UserCenterActivity;
import com.fenmetix.opensdk.ui.UserCenterJSHook;
import com.fenmetix.opensdk.ui.WorldPayActivity;
import com.fenmetix.supersdk.utils.NotchScreenUtil;
import com.google.firebase.provider.FirebaseInitProvider;
import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.WeldevelPlugin;
import com.weldevel.plugin.WeldevelPluginActivity;
import com.weldevel.plugin.dispath.DispatchUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.AppGalleryProvider;
import standin.MkExProvider;
import standin.StandInServer;

/**
 * The README's start: under Robolectric, starts the launcher activity, calls each entry point once as the game's
 * scripts would and does Android's part (starting the pages the game activity asks for, handing back their results).
 * Prints every message Unity receives ("Unity <- ...") and each SDK result.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Serves files written under cdnRoot and answers at url(); each test gets a new one from
     * start(), and stop() shuts it.
     */
    private StandInServer server;
    /**
     * Built by setup(), so it is created, started and resumed before any step; later steps use it
     * as the activity that starts the login, pay and user center pages and receives their results.
     */
    private WeldevelPluginActivity game;

    @Before
    public void start() throws Exception {
        // The temp directory is the server's cdnRoot; files written there later are requested
        // under url() + "/cdn".
        server = new StandInServer(Files.createTempDirectory("cdn").toFile());
        // Android's part: the device's storage, and the app's content providers that start with its process
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This provider is registered under an explicit authority string; the Facebook one below
        // gets only its class.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.weldevel.act.dmc.global.firebaseinitprovider");
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        FacebookSdk.setExecutor(r -> { }); // no requests to Facebook's servers from here
        // The providers must be set up before the activity is built, because the content providers
        // start with the process, ahead of any activity.
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
    }

    @After
    public void stop() {
        // @After runs even when a step threw, so the server is stopped in every case.
        server.stop();
    }

    @Test
    public void play() throws Exception {
        // Both halves work on the same game activity; the SuperSDK flows run only after the
        // download and dispatch steps are done.
        unitySide();
        superSdk();
    }

    // ---- Unity-side plugins: download service, web view, CPU temperature, resource dispatch, notch data ----
    private void unitySide() throws Exception {
        Application app = game.getApplication();
        // Android's part: the download service bound by SetUp, the two vendor store providers
        DownloadTest service = Robolectric.buildService(DownloadTest.class).create().get();
        // Any bindService for the DownloadTest component now connects to this in-process
        // instance's binder, so SetUp binds to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadTest.class), service.onBind(null));
        // Both store providers must be registered before TryFindResourceAndCopy and
        // NotifyDispatchOver query them.
        Robolectric.setupContentProvider(AppGalleryProvider.class, AppGalleryProvider.AUTHORITY);
        Robolectric.setupContentProvider(MkExProvider.class, MkExProvider.AUTHORITY);

        step("MainActivity.SetUp and the settings");
        MainActivity.SetUp(UnityPlayer.currentActivity);
        // SetUp answers Unity asynchronously; the settings follow only once SetUpServiceSucceed
        // has been sent.
        awaitUnity("SetUpServiceSucceed");
        MainActivity.SetDownloadUrlFolder(server.url() + "/cdn");
        MainActivity.SetDownloadTargetFoler(new File(app.getFilesDir(), "res").getPath());
        MainActivity.SetLimitSpeed(false);
        MainActivity.SetCouldAutoLoadWithMobileNet(true);
        // The file sizes match the sizes in the list entries below: "level1.bundle,150000" and
        // "patch.bundle,300", as a name and a byte count separated by a comma.
        Files.write(new File(server.cdnRoot, "level1.bundle").toPath(), new byte[150000]);
        Files.write(new File(server.cdnRoot, "patch.bundle").toPath(), new byte[300]);

        step("PauseThread, BeginDownloadFileList, AddDownloadTask, ResumThread");
        // Both tasks are queued between PauseThread and ResumThread, so they are in place when
        // downloading resumes.
        MainActivity.PauseThread();
        MainActivity.BeginDownloadFileList("level1.bundle,150000", 0);
        MainActivity.AddDownloadTask("patch.bundle,300", true);
        MainActivity.ResumThread();
        // Waits until Unity has been sent LoadAllCompleted, so the getters below read the state
        // after the downloads.
        awaitUnity("LoadAllCompleted");
        step("getters: loaded " + MainActivity.GetLoadedSize() + ", loading " + MainActivity.GetLoadingSize() + ", speed "
                + MainActivity.GetLoadingSpeed() + ", progress " + MainActivity.GetTotalLoadedProgress() + "%; CancelLoad");
        // CancelLoad is called after everything has completed.
        MainActivity.CancelLoad();

        step("WeldevelPlugin.OpenWebview, CloseWebview, GetCpuTemp");
        WeldevelPlugin plugin = new WeldevelPlugin();
        // One semicolon-separated string: the URL first, then four numbers.
        plugin.OpenWebview("http://127.0.0.1/notice;40;0;40;0");
        // The plugin's view work is posted to the main looper; idle runs it before webView is
        // read.
        idle();
        step("web view over the game: " + shadowOf(plugin.webView).getLastLoadedUrl() + "; CPU temperature " + plugin.GetCpuTemp());
        plugin.CloseWebview("");
        // Lets the posted close run before the next step.
        idle();

        step("DispatchUtils.TryFindResourceAndCopy from the Huawei store, NotifyDispatchOver");
        // Places the file where the code under test looks for a store delivery: the SD path's
        // Download/gameresource folder, then the package name.
        File delivered = new File(DispatchUtils.getSDPath() + "/Download/gameresource/com.weldevel.gqdfzz.huawei/obb.res");
        delivered.getParentFile().mkdirs();
        Files.write(delivered.toPath(), "the store's resource".getBytes());
        File release = new File(app.getExternalFilesDir(null), "release");
        release.mkdirs();
        // The expected checksum is MkExProvider.md5 of the delivered file, so the check passes and
        // the copy goes into release.
        DispatchUtils.TryFindResourceAndCopy(app, DispatchUtils.HUAWEI, "obb.res", MkExProvider.md5(delivered), release.getPath());
        awaitUnity("GetDispatchResResult");
        // AppGalleryProvider.reports collects what NotifyDispatchOver told the store, and it is
        // printed below.
        DispatchUtils.NotifyDispatchOver(app, DispatchUtils.HUAWEI, true);
        step("released " + new File(release, "obb.res").length() + " bytes; the store heard " + AppGalleryProvider.reports);
        // The notch data arrives through the callback and is printed as JSON.
        NotchScreenUtil.getNotchData(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, json -> step("notch data " + json));
    }

    // ---- SuperSDK from the game activity, over its channel OpenSDK: init, login, pay, channel functions, plugins ----
    private void superSdk() throws Exception {
        SuperSDKInst sdk = SuperSDKInst.instance();
        // One listener serves both arguments of init. onSuccess prints the order id when data is a
        // PaymentData and prints data itself otherwise.
        ISDKListener listener = new ISDKListener() {
            public void onSuccess(int type, Object data) {
                step("the game's listener: success " + type + " " + (data instanceof PaymentData ? "order " + ((PaymentData) data).getPayInfo().getCpOrderId() : data));
            }

            public void onFail(int type, ErrorInfo error) { step("the game's listener: fail " + type + " " + error); }
        };
        step("SuperSDKInst.init: its configs, then the channel " + DataManager.getInstance().getSdkId() + " (server setting OPENSDK_URL)");
        // Writes OPENSDK_URL into the installed package's meta-data through the shadow package
        // manager; it has to be there before init reads it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo.metaData
                .putString("OPENSDK_URL", server.url() + StandInServer.OPENSDK);
        // Points SuperSDK's own requests at the local server.
        sdk.setSdkReqUrl(server.url());
        sdk.init(listener, listener);
        // until gives up quietly after its round limit, so if init never succeeds, only the later
        // steps show it.
        until(StatusManager::isInitSuccess);

        step("login: the phone-state permission, the OpenSDK login page, Guest");
        sdk.login();
        SuperSDKTesting.permissionAsked(game, true);
        loginOpened();
        // The fragment's list may be inflated some rounds later; adapter position 0 is clicked as
        // Guest.
        until(() -> view(R.id.other_login) != null);
        ((RecyclerView) view(R.id.other_login)).findViewHolderForAdapterPosition(0).itemView.performClick(); // Guest
        loginResult();
        // getCurUID gives the account that the Guest login produced.
        step("logged in " + sdk.isLogin() + " as " + DataManager.getInstance().getCurUID());

        step("pay: the OpenSDK pay page, then WorldPay's");
        SSDKPayInfo info = new SSDKPayInfo();
        // The pay request carries the logged-in uid; the amount and currency go as strings.
        info.setUid(DataManager.getInstance().getCurUID());
        info.setRoleGrade("12");
        info.setCpOrderId("order-1");
        info.setProductId("diamond_500");
        info.setProductName("Diamond Pack 500");
        info.setAmount("4.99");
        info.setCurrency("USD");
        sdk.pay(info);
        // Robolectric does not launch the page the game asked for, so the test takes that intent
        // and builds PayActivity from it.
        Intent payIntent = started(game, PayActivity.class);
        PayActivity payPage = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        RecyclerView cells = payPage.findViewById(AndroidUtil.getIdentifier(payPage, "pay_page"));
        // Measures and lays out the list by hand at 1000 by 2000, so its children exist for
        // getChildAt.
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 2000);
        // Cell labels come from the repository in its order; the index of "visa" in that list is
        // then used as a child index, so the two orders must agree.
        List<String> labels = PayUITypeInfoRepository.INSTANCE.findAll().stream().map(PayUITypeInfo::getPayUIType).toList();
        step("the pay page: cells " + labels + "; the user taps visa");
        cells.getChildAt(labels.indexOf("visa")).performClick();
        idle();
        Intent worldPayIntent = started(payPage, WorldPayActivity.class);
        WorldPayActivity worldPay = Robolectric.buildActivity(WorldPayActivity.class, worldPayIntent).setup().get();
        // WorldPayActivity's web view is read as the first child of its content view.
        WebView worldPayWeb = (WebView) ((android.view.ViewGroup) worldPay.findViewById(android.R.id.content)).getChildAt(0);
        // the page's "pay" button; the browser follows the server's answer to the app's pay scheme
        try (okhttp3.Response r = new okhttp3.OkHttpClient.Builder().followRedirects(false).build().newCall(
                new okhttp3.Request.Builder().url(shadowOf(worldPayWeb).getLastLoadedUrl() + "&result=success").build()).execute()) {
            // The request has redirects turned off, so the server's Location header is read and
            // given to the page's WebViewClient as the next navigation.
            shadowOf(worldPayWeb).getWebViewClient().shouldOverrideUrlLoading(worldPayWeb, r.header("Location"));
        }
        // Results go back by hand, one level at a time: WorldPay to the pay page, then, once that
        // page is finishing, the pay page to the game.
        shadowOf(payPage).receiveResult(worldPayIntent, shadowOf(worldPay).getResultCode(), shadowOf(worldPay).getResultIntent());
        until(payPage::isFinishing);
        shadowOf(game).receiveResult(payIntent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        idle();

        step("call userCenter: its page's script calls Android.init, then Android.exit");
        // call takes a function name and a map of string parameters.
        sdk.call("userCenter", Map.of("roleId", "role-7", "roleName", "Knight", "page", "home"));
        Intent centerIntent = started(game, UserCenterActivity.class);
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, centerIntent).setup().get();
        WebView web = center.findViewById(R.id.webview);
        // Waits for the user center page to load its URL before the script calls.
        until(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The object registered under the JavaScript name "Android"; calling it here does what the
        // page's script would do.
        UserCenterJSHook page = (UserCenterJSHook) shadowOf(web).getJavascriptInterface("Android");
        // The JSON names onInit as the callback; the answer counts as delivered once a javascript:
        // URL is loaded.
        page.init("{\"callback\":\"onInit\"}");
        until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        step("the page got " + shadowOf(web).getLastLoadedUrl());
        // exit finishes the page; its result is then handed to the game.
        page.exit();
        until(center::isFinishing);
        shadowOf(game).receiveResult(centerIntent, shadowOf(center).getResultCode(), shadowOf(center).getResultIntent());
        idle();

        step("call switchAccount: the login page; enter the game with the last account");
        // loginOpened sets loginPage and loginIntent again for this second login page.
        sdk.call("switchAccount", Map.of());
        loginOpened();
        // Waits until the last account's name is shown before pressing login.
        until(() -> ((TextView) view(R.id.account_name)).getText().length() > 0);
        view(R.id.login).performClick();
        loginResult();
        sdk.call("updateLanguage", Map.of("language", "ru-RU"));
        // The language set by updateLanguage is read back from OpenSDK's config.
        step("call updateLanguage ru-RU: OpenSDK's requests now say Accept-Language: " + OpenSDKInst.INSTANCE.config().getLanguage());

        step("call NativeShareShare with text, link and an image");
        File image = new File(game.getFilesDir(), "shot.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // The text ends in a space, and the image is the three-byte file written above.
        sdk.call("NativeShareShare", Map.of("text", "Join me ", "link", "https://example.com/i/7", "image", image.getPath()));
        step("asked: " + SuperSDKTesting.permissionAsked(game, true));
        // The next started activity is the chooser; EXTRA_INTENT holds the send intent inside it.
        Intent send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        step("share chooser: " + send.getStringExtra(Intent.EXTRA_TEXT) + " + " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        step("call the four Firebase functions and GooglePlayScoreInvoke");
        // UNITY_OBJ and UNITY_PLUGIN_CALLBACK name the Unity object and the method that gets the
        // answer.
        sdk.call("FirebaseTokenGet", Map.of("UNITY_OBJ", "PlatformSDKCallBack", "UNITY_PLUGIN_CALLBACK", "OnFirebaseToken"));
        // topicName can hold several topics separated by commas.
        sdk.call("FirebaseTopicSubscribe", Map.of("topicName", "news,events"));
        sdk.call("FirebaseTopicUnsubscribe", Map.of("topicName", "events"));
        sdk.call("UploadFirebaseCustomLog", Map.of("Log", "a custom log"));
        sdk.call("GooglePlayScoreInvoke", Map.of("UNITY_OBJ", "PlatformSDKCallBack", "UNITY_PLUGIN_CALLBACK", "OnReviewResult"));
        // Only the review call is awaited, by its callback name.
        awaitUnity("OnReviewResult");

        step("isSupported, isSubscribed: " + sdk.isSupported("NativeShareShare") + " " + sdk.isSubscribed("com.fenmetix.supersdk.plugin.AndShare", "NativeShareShare"));
        sdk.setServerId(7);
        sdk.setHasExitDialog(false);
        step("deprecated getters: " + sdk.getmActivity() + " " + sdk.isDebug() + " " + sdk.isLandScape() + " " + sdk.getAppChannelId());
        // release comes last among the SDK calls; isLogin is printed after it.
        sdk.release();
        step("release: logged in " + sdk.isLogin());
        step("OpenSDK's sample mains: the login answer and the init config, parsed");
        // Both Kotlin main functions are called with an empty argument array.
        LoginDataKt.main(new String[0]);
        InitConfigRepositoryKt.main(new String[0]);
    }

    /**
     * Set by loginOpened and read by view and loginResult; it stays null until the first
     * loginOpened.
     */
    private ActivityController<MainLoginActivity> loginPage;
    private Intent loginIntent;

    /** Android starts the login page the game activity asked for */
    private void loginOpened() throws InterruptedException {
        // started also consumes and drops any earlier start requests made for other classes.
        loginIntent = started(game, MainLoginActivity.class);
        loginPage = Robolectric.buildActivity(MainLoginActivity.class, loginIntent).setup();
        // The login container's fragment appears only after the looper has run.
        until(() -> loginPage.get().getSupportFragmentManager().findFragmentById(R.id.login_container) != null);
        step("login page: " + loginPage.get().getSupportFragmentManager().findFragmentById(R.id.login_container).getClass().getSimpleName());
    }

    /** the login page ends; its result reaches the game activity, which hands it to OpenSDK */
    private void loginResult() throws InterruptedException {
        // The result code and intent are read before the page is destroyed, then handed to the
        // game.
        until(() -> loginPage.get().isFinishing());
        int code = shadowOf(loginPage.get()).getResultCode();
        Intent data = shadowOf(loginPage.get()).getResultIntent();
        // Ends the page's lifecycle before the game receives the result, as happens when a page
        // closes.
        loginPage.pause().stop().destroy();
        shadowOf(game).receiveResult(loginIntent, code, data);
        idle();
    }

    private View view(int id) {
        // Looks inside the fragment in login_container; requireView throws while that fragment has
        // no view.
        return loginPage.get().getSupportFragmentManager().findFragmentById(R.id.login_container).requireView().findViewById(id);
    }

    private static Intent started(Activity from, Class<?> cls) throws InterruptedException {
        ShadowActivity.IntentForResult next;
        // A request with no component counts as a mismatch; the loop has no round limit, unlike
        // until.
        while ((next = shadowOf(from).getNextStartedActivityForResult()) == null || !cls.getName().equals(next.intent.getComponent() == null ? null : next.intent.getComponent().getClassName())) {
            idle();
        }
        return next.intent;
    }

    private static void awaitUnity(String method) throws InterruptedException {
        // Scans a snapshot of the messages for ".method(", so awaitUnity("LoadAllCompleted")
        // matches any message containing ".LoadAllCompleted(".
        until(() -> List.copyOf(UnityPlayer.messages).stream().anyMatch(m -> m.contains("." + method + "(")));
    }

    /** runs the main looper until what holds, at most about 15 s */
    private static void until(BooleanSupplier what) throws InterruptedException {
        // The condition is checked before each round, so one that already holds costs no idle.
        // After 1500 rounds it returns without throwing.
        for (int i = 0; i < 1500 && !what.getAsBoolean(); i++) {
            idle();
        }
    }

    private static void idle() throws InterruptedException {
        // Runs the tasks queued on the main looper; the sleep gives background threads time to
        // finish or post more work.
        ShadowLooper.idleMainLooper();
        Thread.sleep(10);
    }

    static void step(String what) {
        // Each step line starts with "== ", which sets it apart from the other output.
        System.out.println("== " + what);
    }
}
