/*
 * Robolectric tests of SuperSDKInst driven from a WeldevelPluginActivity, with StandInServer as
 * the SDK request URL and two Rec listeners that log each user and pay callback as "ok type data"
 * or "fail type code". Each test releases the shared instance and then picks the channel through
 * the SUPERSDK_SDK_ID meta-data with sdkId before init. The tests cover init against an answering
 * server and a refused port, login behind the phone-state permission, the order of the pay checks,
 * and the feature queries, getters and release.
 */
package com.fenmetix.libsupersdk;

import static com.fenmetix.libsupersdk.SuperSDKTesting.await;
import static com.fenmetix.libsupersdk.SuperSDKTesting.sdkId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.fenmetix.libsupersdk.SuperSDKTesting.Rec;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.supersdk.FirebaseInfo;
import com.fenmetix.supersdk.plugin.TestChannel;
import com.weldevel.plugin.WeldevelPluginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SuperSDKInstTest {
    /**
     * A single shared instance, so state carries over between tests unless start() releases it.
     */
    private final SuperSDKInst sdk = SuperSDKInst.instance();
    private final Rec user = new Rec();
    private final Rec pay = new Rec();
    private StandInServer server;
    private WeldevelPluginActivity game;

    @Before
    public void start() throws Exception {
        server = new StandInServer(new File("."));
        game = Robolectric.buildActivity(WeldevelPluginActivity.class).setup().get();
        // Releasing first clears the login and server id left by an earlier test before the new
        // URL is set.
        sdk.release();
        sdk.setSdkReqUrl(server.url());
    }

    @After
    public void stop() {
        server.stop();
    }

    private void initWithChannel() throws InterruptedException {
        sdkId(game, "TestChannel");
        sdk.init(user, pay);
        // Init reports success as type 1, and waiting for it lets the channel finish before the
        // test goes on.
        await(() -> user.got.contains("ok 1"));
    }

    @Test
    public void initAsksTheServerThenTheChannelAndTellsTheGameAlsoWhenTheServerDoesNotAnswer() throws Exception {
        // an order left without a result last time: the server says it is paid
        game.getSharedPreferences("supersdk_order", Context.MODE_PRIVATE).edit()
                .putString("cp_order_id", "o-7").putString("uid", "u1").commit();
        // The server lists o-7 as paid, so during init the stored order gets an "ok 4" pay answer
        // without any pay call.
        server.superSdkPaidOrders.add("o-7");
        initWithChannel();
        assertTrue(LogUtil.isDebugMode());
        assertEquals("TestChannel", DataHelper.instance().getSdkConfig().get("sdk_id"));
        await(() -> pay.last() != null);
        assertTrue(pay.last().startsWith("ok 4"));

        int closed;
        // Binding port 0 and closing the socket gives a local port with nothing listening, so the
        // second init's requests are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        sdk.setSdkReqUrl("http://127.0.0.1:" + closed);
        user.got.clear();
        sdk.init(user, pay);
        await(() -> user.got.contains("ok 1"));
        // With no server answer, init still reports "ok 1" but keeps no submit or SDK config.
        assertNull(DataHelper.instance().getSubmitConfig());
        assertNull(DataHelper.instance().getSdkConfig());
    }

    @Test
    public void loginExplainsThePermissionThenAnswersMustInitFirstOrLogsIn() throws Exception {
        sdk.init(user, pay);
        sdk.login();
        // Login without the permission first shows the explain dialog, and permissionAsked grants
        // it, yet the answer is a login failure because no init has succeeded at that point.
        assertEquals("DMC asks to read the phone state [android.permission.READ_PHONE_STATE]",
                SuperSDKTesting.permissionAsked(game, true));
        assertEquals("fail 2 " + ErrorAction.SDK_LOGIN_FAILED, user.last());
        // the channel of the manifest answers when its server does not: that init ends first
        await(() -> user.got.contains("fail 1 " + ErrorAction.SDK_INIT_FAILED));

        initWithChannel();
        sdk.login();
        // A successful login reports type 2 with the channel's uid and token, and that uid becomes
        // DataManager's current uid.
        assertTrue(user.got.contains("ok 2 {uid=u1, token=t1}"));
        assertTrue(user.last().startsWith("ok 5 " + FirebaseInfo.class.getName())); // the token, for the game
        assertTrue(sdk.isLogin());
        assertEquals("u1", DataManager.getInstance().getCurUID());
    }

    /**
     * Sets only the uid, role grade and order id, calls pay and returns the newest pay callback.
     * The failing checks answer before pay returns, so that callback is this call's answer.
     */
    private String pay(String uid, String grade, String order) {
        SSDKPayInfo info = new SSDKPayInfo();
        info.setUid(uid);
        info.setRoleGrade(grade);
        info.setCpOrderId(order);
        sdk.pay(info);
        return pay.last();
    }

    @Test
    public void eachPayCheckAnswersPayFailInOrderAndTheNextPayIsTaken() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initWithChannel();
        // Before login, pay fails with USER_INFO_NULL whatever the info holds.
        assertEquals("fail 4 " + ErrorAction.USER_INFO_NULL, pay("u1", "12", "o-1"));
        sdk.login();
        assertEquals("fail 4 " + ErrorAction.SSDKPAYINFO_INCOMPLETE, pay("", "12", "o-1"));
        assertEquals("fail 4 " + ErrorAction.ILLEGAL_SUPERSDK_UID, pay("u2", "12", "o-1"));
        // A grade that is not a whole number is rejected as incomplete, while "12" passes.
        assertEquals("fail 4 " + ErrorAction.PAY_INFO_INCOMPLETE, pay("u1", "12.5", "o-1"));
        // This order id has 31 characters and is rejected, while the 30-character id below is
        // accepted.
        assertEquals("fail 4 " + ErrorAction.PAY_INFO_INCOMPLETE, pay("u1", "12", "o-123456789-123456789-123456789"));
        pay("u1", "12", "o-12345678-123456789-123456789");
        // Five failures and the accepted pay make six callbacks, and the last one is the success.
        await(() -> pay.got.size() == 6);
        assertTrue(pay.last().startsWith("ok 4"));
    }

    @Test
    public void isSupportedIsSubscribedCallReleaseAndTheDeprecatedGetters() throws Exception {
        sdkId(game, "TestChannel");
        // With TestChannel chosen, both a channel function and a plugin's function are supported,
        // and an unknown name is not.
        assertTrue(sdk.isSupported("ChannelHello"));
        assertTrue(sdk.isSupported("NativeShareShare"));
        assertFalse(sdk.isSupported("Nothing"));
        sdk.call("ChannelHello", Map.of("a", "1"));
        // An unsupported name adds no record, so the last hello is still the map passed just
        // before.
        sdk.call("Nothing", Map.of());
        assertEquals(Map.of("a", "1"), TestChannel.hellos.get(TestChannel.hellos.size() - 1));
        assertTrue(sdk.isSubscribed("com.fenmetix.supersdk.plugin.AndShare", "NativeShareShare"));
        assertFalse(sdk.isSubscribed("com.fenmetix.supersdk.plugin.AndShare", "FirebaseTokenGet"));
        // An unknown channel id makes the plugin function unsupported too.
        sdkId(game, "NoSuchChannel");
        assertFalse(sdk.isSupported("NativeShareShare"));

        assertSame(game, sdk.getmActivity());
        assertFalse(sdk.isDebug());
        assertTrue(sdk.isLandScape());
        assertEquals("google", sdk.getAppChannelId());
        sdk.setServerId(5);
        sdk.setHasExitDialog(true);
        // The int server id is kept as the string "5".
        assertEquals("5", DataManager.getInstance().getServerId());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        initWithChannel();
        sdk.login();
        assertTrue(sdk.isLogin());
        // Release logs out and clears the server id, so the next login fails again with
        // SDK_LOGIN_FAILED.
        sdk.release();
        assertFalse(sdk.isLogin());
        assertNull(DataManager.getInstance().getServerId());
        sdk.login();
        assertEquals("fail 2 " + ErrorAction.SDK_LOGIN_FAILED, user.last());
    }
}
