/*
 * Tests SuperSDK plugin functions reached by name through SuperSDKInst.call: native sharing, the
 * Firebase token, topics and custom logs, the Google Play review flow, and notch-screen data. Each
 * test gets a fresh game activity, clears the UnityPlayer messages that Unity-facing calls append
 * to, and points the SDK at a StandInServer rooted in a new temporary folder, into which the notch
 * test writes its device list. Firebase apps are deleted after every test.
 */
package com.fenmetix.supersdk.plugin;

import static com.fenmetix.libsupersdk.SuperSDKTesting.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.SharedPreferences;
import android.os.Build;

import com.fenmetix.libsupersdk.SuperSDKInst;
import com.fenmetix.libsupersdk.SuperSDKTesting;
import com.fenmetix.libsupersdk.SuperSDKTesting.Rec;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.bus.Subscribe;
import com.fenmetix.libsupersdk.event.InitEvent;
import com.fenmetix.supersdk.utils.NotchScreenUtil;
import com.google.firebase.FirebaseApp;
import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.WeldevelPluginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * The Unity object and method that results are sent to; they show up in UnityPlayer.messages
     * as object.method(args).
     */
    private static final Map<String, String> UNITY = Map.of("UNITY_OBJ", "PlatformSDKCallBack", "UNITY_PLUGIN_CALLBACK", "OnResult");
    private final SuperSDKInst sdk = SuperSDKInst.instance();
    private WeldevelPluginActivity game;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // Clears share folders left by earlier tests with the provider test's own helper.
        new provider.ShareProviderTest().forgetEarlierTestsFolders();
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        UnityPlayer.messages.clear();
        // A new temporary root for each test, so files written by one test are never served to
        // another.
        server = new StandInServer(Files.createTempDirectory("cdn").toFile());
        sdk.setSdkReqUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
        for (FirebaseApp app : FirebaseApp.getApps(game)) {
            app.delete(); // Firebase keeps its apps in statics, which outlive the test
        }
    }

    @Test
    public void shareAsksForTheStoragePermissionThenOffersTextLinkAndImage() throws Exception {
        File image = new File(game.getFilesDir(), "shot.png");
        // A small file in the app's files folder, which the share provider exposes as a content
        // URI.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Sharing an image first asks for READ_MEDIA_IMAGES; permissionAsked answers yes and
        // returns the prompt's text with the permissions asked for.
        sdk.call("NativeShareShare", Map.of("text", "Join me ", "link", "https://example.com/i/7", "image", image.getPath()));
        assertEquals("DMC asks to read your pictures [android.permission.READ_MEDIA_IMAGES]",
                SuperSDKTesting.permissionAsked(game, true));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_SEND + " image/*", chooser.getAction() + " " + send.getAction() + " " + send.getType());
        // Text and link are joined as given, so the text's trailing space separates them.
        assertEquals("Join me https://example.com/i/7", send.getStringExtra(Intent.EXTRA_TEXT));
        // The image goes out through the share provider's authority, under files/ with its own
        // file name.
        assertEquals("content://com.weldevel.act.dmc.global.shareProvider/files/shot.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void shareOfTextAndLinkAloneAsksNoPermission() {
        // Without an image no permission is asked and the chooser starts at once.
        sdk.call("NativeShareShare", Map.of("text", "Join me ", "link", "https://example.com/i/7"));
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Join me https://example.com/i/7", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void firebaseTokenTopicsAndCustomLogReachTheFirebaseClient() throws Exception {
        // Firebase is started before the activity is built a second time.
        SuperSDKTesting.startFirebase();
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get(); // the token is fetched here
        // The token answer goes to UNITY's object and method; with no token its argument is empty,
        // as asserted below.
        sdk.call("FirebaseTokenGet", UNITY);
        // topicName is split on commas, giving one subscribe per topic.
        sdk.call("FirebaseTopicSubscribe", Map.of("topicName", "news,sale"));
        sdk.call("FirebaseTopicUnsubscribe", Map.of("topicName", "news"));
        sdk.call("UploadFirebaseCustomLog", Map.of("Log", "boom"));
        // no Play services here: the client has no token
        assertEquals("[PlatformSDKCallBack.OnResult()]", UnityPlayer.messages.toString());
        SharedPreferences fcm = game.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        List<String> ops = List.of("S!news", "S!sale", "U!news");
        // The messaging client queues topic work in its shared preferences, here S!news and S!sale
        // for the subscribe and U!news for the unsubscribe; it writes them asynchronously, so the
        // test waits for all three.
        await(() -> ops.stream().allMatch(fcm.getString("topic_operation_queue", "")::contains));
        assertTrue(ops.stream().allMatch(fcm.getString("topic_operation_queue", "")::contains));
        // Crashlytics writes the custom log as an event file under the open-sessions folder.
        File sessions = new File(game.getFilesDir(), ".crashlytics.v3/" + game.getPackageName() + "/open-sessions");
        await(() -> Files.exists(sessions.toPath()) && sessionEvents(sessions) > 0);
        assertTrue(sessionEvents(sessions) > 0);
    }

    private static long sessionEvents(File sessions) {
        // Counts files whose names start with event anywhere below the folder; a failed walk, such
        // as before the folder exists, counts 0, so await keeps polling.
        try (var files = Files.walk(sessions.toPath())) {
            return files.filter(p -> p.getFileName().toString().startsWith("event")).count();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A bus subscriber whose flag shows the test that an InitEvent has been posted.
     */
    public static class InitSeen {
        boolean seen;

        @Subscribe
        public void on(InitEvent e) {
            seen = true;
        }
    }

    @Test
    public void googlePlayScoreRunsTheReviewFlowAndUnityGetsItsResult() throws Exception {
        InitSeen init = new InitSeen();
        // Registered before init so its InitEvent is seen; the review call is made only after it.
        BusProvider.getInstance().register(init);
        sdk.init(new Rec(), new Rec());
        await(() -> init.seen);
        sdk.call("GooglePlayScoreInvoke", UNITY);
        await(() -> !UnityPlayer.messages.isEmpty());
        // no Play Store app here: the review library's own error, PLAY_STORE_NOT_FOUND
        assertEquals("[PlatformSDKCallBack.OnResult(-1)]", UnityPlayer.messages.toString());
    }

    @Test
    public void notchDataAnswersJson() throws Exception {
        String[] json = new String[1];
        // The answer is read right after the call with no await, so here the callback has already
        // run.
        NotchScreenUtil.getNotchData(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, data -> json[0] = data);
        assertEquals("false", new JSONObject(json[0]).getString("isNotch"));
    }

    @Test
    public void notchFromTheServerListIsReportedOnceEvenForAnotherCaseOrNoEntry() throws Exception {
        Locale locale = Locale.getDefault();
        // With a German default locale the numbers below still use a dot, as the expected "0.2500"
        // shows.
        Locale.setDefault(Locale.GERMANY);
        try {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27); // below P: the server list decides
            // One entry for model "pixel x" with a left inset of 80, which the answer reports as
            // "0.2500", written with four decimals.
            Files.writeString(new File(server.cdnRoot, "notch.json").toPath(),
                    "[{\"device_model\":\"pixel x\",\"notch_screen\":{\"left\":80,\"top\":0,\"right\":0,\"bottom\":0}}]");
            shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                    .applicationInfo.metaData.putString("NOTCH_SCREEN_URL", server.url() + "/cdn/notch.json");
            List<String> got = new ArrayList<>();
            // The model differs from the entry only in case, and the first answer shows it still
            // matches.
            ShadowBuild.setModel("Pixel X");
            NotchScreenUtil.getNotchData(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, got::add);
            await(() -> !got.isEmpty());
            ShadowBuild.setBrand("OPPO"); // a notch, but no entry for its model
            ShadowBuild.setModel("CPH1");
            // This feature marks the device as notched, yet with no list entry it is reported as
            // isNotch false.
            shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
            NotchScreenUtil.getNotchData(game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, got::add);
            await(() -> got.size() > 1);
            // One answer per call: the matched model gets its insets and the orientation
            // landscapeLeft, the OPPO device only isNotch false.
            assertEquals("[{\"notchScreen\":{\"top\":\"0.0000\",\"left\":\"0.2500\",\"bottom\":\"0.0000\",\"right\":\"0.0000\"},"
                    + "\"orientation\":\"landscapeLeft\",\"isNotch\":\"true\"}, {\"isNotch\":\"false\"}]", got.toString());
        } finally {
            // Restores the process-wide default locale even when an assertion fails.
            Locale.setDefault(locale);
        }
    }
}
