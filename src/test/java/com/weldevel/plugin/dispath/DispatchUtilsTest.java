/*
 * Checks DispatchUtils' resource hand-off for each channel code. A known code copies a prepared
 * .res file into a release folder and answers Unity through
 * PlatformSDKCallBack.GetDispatchResResult, while an unknown code answers an error at once. setUp
 * mounts external storage and registers the two content providers whose recorded reports the tests
 * read. It also clears every static record list, so an earlier test leaves nothing behind.
 */
package com.weldevel.plugin.dispath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.AppGalleryProvider;
import standin.MkExProvider;

@RunWith(RobolectricTestRunner.class)
public class DispatchUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the stores' folders are under Robolectric's external storage, not the machine's root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(AppGalleryProvider.class, AppGalleryProvider.AUTHORITY);
        Robolectric.setupContentProvider(MkExProvider.class, MkExProvider.AUTHORITY);
        UnityPlayer.messages.clear();
        AppGalleryProvider.reports.clear();
        MkExProvider.reports.clear();
    }

    @Test
    public void eachChannelCopiesIntoTheReleaseFolderAndAnswersUnity() throws Exception {
        String sd = DispatchUtils.getSDPath() + "/Download/";
        File release = new File(context.getFilesDir(), "release");
        release.mkdirs();
        // Each row holds the channel code, the folder its resource is placed in, and the text
        // expected after 0###. Only AND0033 goes through MkExProvider and is answered without a
        // path.
        List<String[]> channels = Arrays.asList(
                new String[]{"AND0013", sd + "gameresource/com.weldevel.gqdfzz.huawei", "CopyTaskByFile success " + release + "/AND0013.res"},
                new String[]{"AND0041", sd + "game_res/com.weldevel.guiqi.vivo", "CopyTaskByFile success " + release + "/AND0041.res"},
                new String[]{"AND0043", sd + "gameresource/com.weldevel.gqdfzz.mi", "CopyTaskByFile success " + release + "/AND0043.res"},
                new String[]{"AND0033", MkExProvider.folder(context).getPath(), "CopyTaskByResolver success "});
        for (String[] c : channels) {
            File from = new File(c[1], c[0] + ".res");
            from.getParentFile().mkdirs();
            Files.write(from.toPath(), ("resource of " + c[0]).getBytes());
            // the vendors' order: file name, md5, release folder
            DispatchUtils.TryFindResourceAndCopy(context, c[0], from.getName(), MkExProvider.md5(from), release.getPath());
            // The answer can arrive after the call returns, so the test waits for one message.
            awaitMessages(1);
            // remove(0) empties the list again, so the next row waits for its own answer rather
            // than seeing this one.
            assertEquals("PlatformSDKCallBack.GetDispatchResResult(0###" + c[2] + ")", UnityPlayer.messages.remove(0));
            assertEquals("resource of " + c[0], new String(Files.readAllBytes(new File(release, from.getName()).toPath())));
        }
        // Across all four rows, only these two reports reach AppGalleryProvider.
        assertEquals(Arrays.asList("submitResAction BEGIN", "submitResAction END"), AppGalleryProvider.reports);
        assertFalse(new File(channels.get(1)[1]).exists()); // vivo and xiaomi free the store's folder
        assertFalse(new File(channels.get(2)[1]).exists());
        assertTrue(MkExProvider.reports.get(0).endsWith(" true CopyTaskByResolver success "));

        // Reporting the AND0013 dispatch as finished adds a third report carrying status 0.
        DispatchUtils.NotifyDispatchOver(context, "AND0013", true);
        assertEquals("submitUpdateResult 0", AppGalleryProvider.reports.get(2));
    }

    @Test
    public void unknownChannelAnswersChannelError() {
        // There is no wait here: the error message is already in the list when the call returns 0.
        assertEquals(0, DispatchUtils.TryFindResourceAndCopy(context, "AND9999", "a.res", "md5", "/nowhere"));
        assertEquals(Arrays.asList("PlatformSDKCallBack.GetDispatchResResult(-1###channel Error)"), UnityPlayer.messages);
    }

    /**
     * Polls for up to 10 seconds, idling the main looper and sleeping 10 ms between checks. On
     * timeout it returns quietly, and the caller's next assertion fails instead.
     */
    static void awaitMessages(int n) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; UnityPlayer.messages.size() < n && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
