package com.weldevel.example;

import static org.robolectric.Shadows.shadowOf;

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
import com.fenmetix.libsupersdk.model.ErrorInfo;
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
