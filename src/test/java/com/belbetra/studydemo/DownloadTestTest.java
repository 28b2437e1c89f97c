/*
 * Robolectric tests of the resource download service, driven through MainActivity's static calls.
 * A StandInServer serves files from a temporary CDN folder, and setUp binds the created
 * DownloadTest service by hand and completes MainActivity.SetUp. Each test then checks the files
 * saved under files/res, the sizes, progress and speed MainActivity reports, the foreground
 * notification, and the PlatformSDKCallBack messages collected in UnityPlayer.messages. await
 * idles the main looper until enough messages arrive and returns them sorted, so assertions
 * compare sorted lists, not arrival order.
 */
package com.belbetra.studydemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.WeldevelPluginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private StandInServer server;
    private DownloadTest service;
    private File saveRoot;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own empty temporary folder, which onCdn fills under server.cdnRoot.
        server = new StandInServer(Files.createTempDirectory("cdn").toFile());
        Robolectric.buildActivity(WeldevelPluginActivity.class).setup();
        service = Robolectric.buildService(DownloadTest.class).create().get();
        // Binding DownloadTest in this app now yields this service's binder, so SetUp's binding
        // reaches the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadTest.class), service.onBind(null));
        UnityPlayer.messages.clear();
        // These calls restore the settings some tests change: paused threads, the mobile-network
        // ban and the speed limit.
        MainActivity.ResumThread();
        MainActivity.SetCouldAutoLoadWithMobileNet(true);
        MainActivity.SetLimitSpeed(false);
        MainActivity.SetUp(UnityPlayer.currentActivity);
        // SetUp reports success to Unity before any test runs; the list is then cleared so each
        // test sees only its own messages.
        assertEquals(Arrays.asList("PlatformSDKCallBack.SetUpServiceSucceed()"), await(1));
        UnityPlayer.messages.clear();
        saveRoot = new File(app.getFilesDir(), "res");
        MainActivity.SetDownloadUrlFolder(server.url() + "/cdn");
        MainActivity.SetDownloadTargetFoler(saveRoot.getPath());
    }

    @After
    public void tearDown() {
        MainActivity.CancelLoad();
        server.stop();
    }

    /**
     * Writes size pseudo-random bytes to path on the CDN. Seeding with size makes equal sizes give
     * equal bytes, and the returned array is what the saved file is compared with.
     */
    private byte[] onCdn(String path, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        File f = new File(server.cdnRoot, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return data;
    }

    private byte[] saved(String path) throws Exception {
        return Files.readAllBytes(new File(saveRoot, path).toPath());
    }

    static List<String> await(int n) throws InterruptedException {
        return await(n, 15000);
    }

    /** the messages Unity got, sorted, once there are n (or after ms) */
    static List<String> await(int n, long ms) throws InterruptedException {
        // Polls until n messages are in or ms have passed, idling the main looper each round so
        // anything posted to it runs. On timeout it returns whatever is there, which lets tests
        // show that nothing arrived.
        for (long end = System.currentTimeMillis() + ms; UnityPlayer.messages.size() < n && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Copied before sorting, leaving the shared list untouched.
        List<String> got = new ArrayList<>(UnityPlayer.messages);
        Collections.sort(got);
        return got;
    }

    private static String unity(String method, String msg) {
        return "PlatformSDKCallBack." + method + "(" + msg + ")";
    }

    @Test
    public void setUpRunsTheServiceInTheForeground() {
        assertFalse(shadowOf(service).isForegroundStopped());
        // The foreground notification has id 1, the id the notification tests read.
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void downloadsAFileListThenReportsTheWholeJob() throws Exception {
        byte[] a = onCdn("a.bin", 100000);
        byte[] b = onCdn("sub/b.bin", 10);
        MainActivity.SetLimitSpeed(true);
        // Entries are path,size joined by |. The asserted 100015 is 100000 + 10 plus the 5 passed
        // as the second argument.
        MainActivity.BeginDownloadFileList("a.bin,100000|sub/b.bin,10", 5);
        assertEquals(Arrays.asList(unity("LoadAllCompleted", "100015|100015"), unity("LoadOverAction", "a.bin"),
                unity("LoadOverAction", "sub/b.bin")), await(3));
        assertArrayEquals(a, saved("a.bin"));
        assertArrayEquals(b, saved("sub/b.bin"));
        assertEquals(100015, MainActivity.GetLoadedSize());
        assertEquals(0, MainActivity.GetLoadingSize());
        assertEquals(100f, MainActivity.GetTotalLoadedProgress(), 0);
        assertEquals(0, shadowOf(notifications).size()); // done with the game in front: the notification goes
    }

    @Test
    public void resumesFromThePartFile() throws Exception {
        byte[] c = onCdn("c.bin", 1000);
        saveRoot.mkdirs();
        // 400 zero bytes are left as if from an interrupted download.
        Files.write(new File(saveRoot, "c.bin.__download").toPath(), new byte[400]);
        MainActivity.BeginDownloadFileList("c.bin,1000", 0);
        assertEquals(Arrays.asList(unity("LoadAllCompleted", "1000|1000"), unity("LoadOverAction", "c.bin")), await(2));
        System.arraycopy(new byte[400], 0, c, 0, 400); // the part is kept, the rest asked from byte 400 on
        assertArrayEquals(c, saved("c.bin"));
    }

    @Test
    public void aPauseInTheMiddleOfAFileResumesWithTheRest() throws Exception {
        int size = 64 << 20; // more than the loopback buffers hold, so the pause comes in the middle of the file
        byte[] big = onCdn("big.bin", size);
        MainActivity.BeginDownloadFileList("big.bin," + size, 0);
        // Waits up to 15 s until some bytes of the file are in flight, so the pause lands inside
        // it.
        for (long end = System.currentTimeMillis() + 15000; MainActivity.GetLoadingSize() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        MainActivity.PauseThread();
        // the reading thread has stopped once every download thread sleeps (paused, or without a task)
        while (Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof DownloadThread && t.getState() != Thread.State.TIMED_WAITING)) {
            Thread.sleep(10);
        }
        // Each /proc/self/fd entry links to a file this process holds open, and getCanonicalPath
        // follows the link; this check needs a Linux host.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("big.bin.__download")); // the paused file is closed
        }
        MainActivity.ResumThread(); // asks for the rest with "Range: bytes=N-"
        // 64 MiB gets 30 s instead of the default 15.
        assertEquals(Arrays.asList(unity("LoadAllCompleted", size + "|" + size), unity("LoadOverAction", "big.bin")),
                await(2, 30000));
        assertArrayEquals(big, saved("big.bin"));
    }

    @Test
    public void theSpeedOfANewListIsNotNegative() throws Exception {
        onCdn("a.bin", 100000);
        onCdn("b.bin", 10);
        onCdn("c.bin", 10);
        MainActivity.BeginDownloadFileList("a.bin,100000", 0);
        // a.bin's two messages: its own completion and the job's.
        await(2);
        MainActivity.AddDownloadTask("b.bin,10", false); // its first message, after a file is done, samples the speed
        // b.bin adds two more, four in all.
        await(4);
        MainActivity.BeginDownloadFileList("c.bin,10", 0);
        Thread.sleep(1000); // c.bin's first message, handled a second after the list began, samples again
        // Sorted, the three LoadAllCompleted entries come first and the LoadOverAction ones follow
        // by path, so index 5 is c.bin's.
        assertEquals(unity("LoadOverAction", "c.bin"), await(6).get(5));
        long speed = MainActivity.GetLoadingSpeed();
        assertTrue("speed " + speed, speed >= 0);
    }

    @Test
    public void aMissingFileIsANetworkBreak() throws Exception {
        MainActivity.BeginDownloadFileList("missing.bin,10", 0);
        // A 404 from the CDN is reported as NETWORK_BROKEN, with the HTTP status in the text.
        assertEquals(Arrays.asList(unity("LoadErrorAction", "missing.bin|NETWORK_BROKEN|Http错误:404")), await(1));
    }

    @Test
    public void aWrongSizeIsAFileErrorThatEndsTheJobAndTheNotificationSaysItFailed() throws Exception {
        onCdn("short.bin", 10);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList()); // in the background
        MainActivity.BeginDownloadFileList("short.bin,20", 0);
        // 20|10 pairs the size asked for with the size received; the job still reports completion
        // alongside the FILE_ERROR.
        assertEquals(Arrays.asList(unity("LoadAllCompleted", "20|10"),
                unity("LoadErrorAction", "short.bin|FILE_ERROR|short.bin期望下载大小:20,CDN上文件大小:10")), await(2, 5000));
        Notification n = shadowOf(notifications).getNotification(1);
        // With the game in the background, the notification stays and shows the failure title.
        assertEquals(app.getString(R.string.content_title_fail), n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void aPathAskedForAgainCountsOnceMore() throws Exception {
        MainActivity.BeginDownloadFileList("a.bin,10", 0); // not on the CDN yet: a network break leaves it pending
        await(1);
        UnityPlayer.messages.clear();
        onCdn("a.bin", 10);
        MainActivity.BeginDownloadFileList("a.bin,10", 0); // a new list asks for it again
        assertEquals(Arrays.asList(unity("LoadAllCompleted", "10|10"), unity("LoadOverAction", "a.bin")), await(2, 8000));
        MainActivity.AddDownloadTask("a.bin,10", true); // and once more after it is done
        // The second request for a.bin adds its 10 bytes again: 10 + 10 = 20. Sorted, index 1 is
        // the second LoadAllCompleted, after 10|10.
        assertEquals(unity("LoadAllCompleted", "20|20"), await(4, 8000).get(1));
        assertEquals(100f, MainActivity.GetTotalLoadedProgress(), 0);
    }

    @Test
    public void addedTasksJoinTheJob() throws Exception {
        onCdn("a.bin", 100);
        onCdn("front.bin", 20);
        onCdn("back.bin", 30);
        MainActivity.BeginDownloadFileList("a.bin,100", 0);
        MainActivity.AddDownloadTask("front.bin,20", true);
        MainActivity.AddDownloadTask("back.bin,30", false);
        // A single LoadAllCompleted with 100 + 20 + 30 = 150 shows that both added tasks joined
        // the running job.
        assertEquals(Arrays.asList(unity("LoadAllCompleted", "150|150"), unity("LoadOverAction", "a.bin"),
                unity("LoadOverAction", "back.bin"), unity("LoadOverAction", "front.bin")), await(4));
    }

    @Test
    public void waitsWhilePausedOrOnAMobileNetworkNotAllowed() throws Exception {
        onCdn("a.bin", 100);
        MainActivity.PauseThread();
        MainActivity.BeginDownloadFileList("a.bin,100", 0);
        // While paused, nothing reaches Unity within 1 s.
        assertEquals(0, await(1, 1000).size());
        MainActivity.SetCouldAutoLoadWithMobileNet(false); // Robolectric's network is a mobile one
        MainActivity.ResumThread();
        assertEquals(0, await(1, 2500).size()); // the waiting threads look again every 2 s
        // There is no part file, so the download never started.
        assertFalse(new File(saveRoot, "a.bin.__download").exists());
        MainActivity.SetCouldAutoLoadWithMobileNet(true);
        assertTrue(await(2).contains(unity("LoadOverAction", "a.bin")));
    }

    @Test
    public void theNotificationShowsProgressAndCancelLoadEndsIt() throws Exception {
        onCdn("a.bin", 100);
        MainActivity.BeginDownloadFileList("a.bin,100|missing.bin,10", 0);
        await(2);
        Notification n = shadowOf(notifications).getNotification(1);
        // 50 matches one of the two files finished; counted by bytes, 100 of 110, it would be
        // about 91.
        assertEquals(50, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("50%", n.extras.getString(Notification.EXTRA_TEXT));
        MainActivity.CancelLoad();
        // CancelLoad removes the notification and unbinds MainActivity's service connection.
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(MainActivity.conn));
    }

    @Test
    public void notificationTapAndClickReceiverBringTheGameToFront() {
        // Drops the package set on the looked-up intent, so filterEquals matches on the rest.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).setPackage(null);
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().filterEquals(launcher)); // resumes the task
        app.sendBroadcast(new Intent(app, ClickReceiver.class));
        // Runs the broadcast's delivery before the started activity is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(launcher.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
