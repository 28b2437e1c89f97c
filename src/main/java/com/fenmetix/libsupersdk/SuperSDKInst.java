/*
 * Acts as the SDK's single entry point: it forwards init, login, pay and generic calls to a user
 * SDK and a pay SDK held in SDKContainer, and announces each step on the event bus. init must run
 * first; it registers the two listeners, fetches the remote submit config and, when enabled, the
 * remote SDK config, and only then initialises the underlying SDKs. login and pay are guarded by
 * StatusManager flags, so a repeat request is ignored while one is in progress. release clears the
 * state held by DataManager, OrderManager and StatusManager. Calls into the underlying SDKs from
 * init, login, pay and call are posted to the UI thread.
 */
package com.fenmetix.libsupersdk;

import android.app.Activity;

import com.fenmetix.library.permission.OnPermission;
import com.fenmetix.library.permission.PermissionHandle;
import com.fenmetix.library.permission.utils.PermissionUtils;
import com.fenmetix.libsupersdk.asdk.PaySDKCallback;
import com.fenmetix.libsupersdk.asdk.UserSDKCallback;
import com.fenmetix.libsupersdk.bus.BusProvider;
import com.fenmetix.libsupersdk.common.IInfoListener;
import com.fenmetix.libsupersdk.constants.ErrorAction;
import com.fenmetix.libsupersdk.event.InitEvent;
import com.fenmetix.libsupersdk.event.LoginEvent;
import com.fenmetix.libsupersdk.event.PayEvent;
import com.fenmetix.libsupersdk.event.SubmitSwitchEvent;
import com.fenmetix.libsupersdk.isdk.ISDKListener;
import com.fenmetix.libsupersdk.isdk.TaskHandler;
import com.fenmetix.libsupersdk.manager.DataManager;
import com.fenmetix.libsupersdk.manager.HttpManager;
import com.fenmetix.libsupersdk.manager.OrderManager;
import com.fenmetix.libsupersdk.manager.StatusManager;
import com.fenmetix.libsupersdk.model.AResData;
import com.fenmetix.libsupersdk.model.ErrorInfo;
import com.fenmetix.libsupersdk.model.PaymentData;
import com.fenmetix.libsupersdk.model.SSDKPayInfo;
import com.fenmetix.libsupersdk.sdk.SDKContainer;
import com.fenmetix.libsupersdk.sdk.SuperContainer;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.libsupersdk.util.DataHelper;
import com.fenmetix.libsupersdk.util.LogUtil;
import com.fenmetix.libsupersdk.util.MetaInfMd5Util;
import com.fenmetix.libsupersdk.util.SDKUtil;
import com.fenmetix.libsupersdk.util.ThreadUtil;

import java.util.List;
import java.util.Map;

public class SuperSDKInst {

    /**
     * Created lazily by instance(), which is synchronized so that concurrent first calls share one
     * object.
     */
    private static SuperSDKInst instance;
    /**
     * Upper bound on the number of characters in the caller's order id that pay accepts.
     */
    private static final int CP_ORDER_ID_MAX_LENGTH = 30;
    private SuperSDKInst() {
    }

    public static synchronized SuperSDKInst instance() {
        if (instance == null) {
            instance = new SuperSDKInst();
        }
        return instance;
    }

    // 初始化SDK
    public void init(ISDKListener userListener, ISDKListener payListener) {
        UserSDKCallback.getInstance().setSDKListener(userListener);
        PaySDKCallback.getInstance().setSDKListener(payListener);
        OrderManager.getInstance().initQueryOrder(DataManager.getInstance().getActivity());
        // Everything after this point runs in the callback, so initSDK and InitEvent happen only
        // after the submit config has arrived.
        HttpManager.getSubmitConfig(new IInfoListener() {
            @Override
            public void onGotInfo(AResData data) {
                // 获取到提审数据
                DataHelper.instance().setSubmitConfig(data.getData());

                Map<String, String> dataMap = data.getData();
                if (null != dataMap) {
                    // Debug logging is switched on only when "sdk_log_switch" is the text "true",
                    // ignoring case; a missing key parses as false.
                    LogUtil.setDebugMode(Boolean.parseBoolean(dataMap.get("sdk_log_switch")));
                }
                // With remote SDK config enabled, initSDK waits for a second request and runs
                // after that result is stored; otherwise it runs at once.
                if (DataManager.getInstance().isEnableRemoteSdkConfig()) {
                    // 开启远程SDK配置开关时才请求
                    SDKUtil.getSdkConfig(new IInfoListener() {
                        @Override
                        public void onGotInfo(AResData data) {
                            DataHelper.instance().setSdkConfig(data.getData());
                            initSDK();
                        }
                    });
                } else {
                    initSDK();
                }
            }
        });
    }

    private void initSDK() {
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                // Neither SDK is initialised unless both are present, yet InitEvent is posted in
                // every case so bus listeners still see initialisation.
                if (SDKContainer.instance().getUserSDK() != null && SDKContainer.instance()
                        .getPaySDK() != null) {
                    SDKContainer.instance().getUserSDK().init(DataManager.getInstance()
                            .getActivity());
                    SDKContainer.instance().getPaySDK()
                            .init(DataManager.getInstance().getActivity());
                }
                BusProvider.getInstance().post(new InitEvent());
            }
        });

        // The META-INF digest is computed off the UI thread, and its value is only logged.
        ThreadUtil.runOnWorkerThread(new TaskHandler() {
            @Override
            public void run() {
                LogUtil.d("META-INF MD5 value:" + MetaInfMd5Util.initMetaInfoMd5(
                        DataManager.getInstance().getActivity()));
            }
        });
    }

    //对外工具，区别于isSubscribed
    public boolean isSupported(String functionName) {
        // With a user SDK present, SuperContainer answers for that SDK. Without one, the answer
        // falls back to whether the plugin for the current sdk id subscribes to the name.
        if (SDKContainer.instance().getUserSDK() != null) {
            return SuperContainer.instance()
                    .isSupported(SDKContainer.instance().getUserSDK(), functionName);
        } else {
            return isSubscribed(functionName);
        }
    }

    public void call(final String functionName, final Map<String, String> param) {
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                if (SDKContainer.instance().getUserSDK() != null) {
                    SuperContainer.instance()
                            .call(SDKContainer.instance().getUserSDK(), functionName, param);
                }
                // post queues a further UI-thread task, so the bus event is delivered after this
                // task has made the user SDK call.
                post(functionName, param);
            }
        });
    }

    public boolean isSubscribed(String eventName) {
        // Plugin name is built from the sdk id, e.g. id "7" gives "com.fenmetix.supersdk.plugin.7".
        return isSubscribed(SuperContainer.PLUGIN_PREFIX + DataManager.getInstance().getSdkId(),
                eventName);
    }

    public boolean isSubscribed(String pluginName, String eventName) {
        return SuperContainer.instance().isSubscribed(pluginName, eventName);
    }

    public void post(final String eventName, final Map<String, String> info) {
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                SuperContainer.instance().post(eventName, info);
            }
        });
    }

    public synchronized void login() {
        final Activity activity = DataManager.getInstance().getActivity();
        // 读取设备信息权限适配
        String[] permissions = new String[]{"android.permission.READ_PHONE_STATE"};
        String applicationName = PermissionUtils.getAppName(activity);
        String format = activity.getString(AndroidUtil.getStringIdentifier(activity,
                        "supersdk_permission_title"));
        String title = String.format(format, applicationName);
        String content = activity.getString(AndroidUtil.getStringIdentifier(activity,
                "supersdk_permission_content"));
        PermissionHandle.prepare().permission(permissions).explain(title, content).request(activity,
                new OnPermission() {
                    @Override
                    public void permissionResult(boolean isAgree, List<String> granted,
                                                 List<String> failed) {
                        LogUtil.d("SuperSDK授予读取设备信息权限结果：" + isAgree);
                        readyToLogin();
                    }
                });
        PermissionHandle.ignorePermissionRequest(activity, permissions);
    }

    /**
     * Device info is initialised and SubmitSwitchEvent is queued before the init and
     * duplicate-login checks, so both happen even when login is then refused.
     */
    private void readyToLogin() {
        DataManager.getInstance().initDeviceInfo();
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                // 在主线程提交行为
                BusProvider.getInstance().post(new SubmitSwitchEvent());
            }
        });

        // 未初始化成功时直接回调登录失败
        if (!StatusManager.isInitSuccess()) {
            LogUtil.d("[LOGIN]: 必须先初始化，才能调起登录");
            ErrorInfo errorInfo = new ErrorInfo(ErrorAction.SDK_LOGIN_FAILED, "必须先初始化，才能调起登录");
            UserSDKCallback.getInstance().loginFail(errorInfo);
            return;
        }

        // A second login while StatusManager still reports logging is dropped with no callback.
        if (StatusManager.isLogging()) {
            LogUtil.d("正在登录，请不要重复点击");
            return;
        }

        // The lock is set before the UI-thread task is queued, so a repeat call that reaches the
        // check above from here on is rejected.
        StatusManager.lockLoggingStatus(); // 形成互斥
        LogUtil.d("Login");
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                if (SDKContainer.instance().getUserSDK() != null) {
                    SDKContainer.instance().getUserSDK().login();
                }
                BusProvider.getInstance().post(new LoginEvent());
            }
        });
    }

    public boolean isLogin() {
        return DataManager.getInstance().isLogin();
    }

    public void release() {
        DataManager.getInstance().reset();
        OrderManager.getInstance().reset();
        StatusManager.resetStatus();
    }

    public synchronized void pay(SSDKPayInfo info) {
        // A pay request made while one is in progress is dropped with no failure callback.
        if (StatusManager.isPaying()) {
            LogUtil.d("正在支付，请不要重复支付");
            return;
        }
        // 形成互斥
        StatusManager.lockPayingStatus();
        // The paying lock is already set when these checks run. Each failed check reports through
        // payFail and returns before the pay SDK is reached.
        if (!DataManager.getInstance().isLogin()) {
            LogUtil.e("[PAY] 请先登录");
            ErrorInfo errorInfo = new ErrorInfo(ErrorAction.USER_INFO_NULL, "请先登录");
            PaySDKCallback.getInstance().payFail(errorInfo);
            return;
        }

        if (info.getUid() == null || info.getUid().equals("")) {
            LogUtil.e("[PAY] uid不能为null或空");
            ErrorInfo errorInfo = new ErrorInfo(ErrorAction.SSDKPAYINFO_INCOMPLETE, "uid不能为null或空");
            PaySDKCallback.getInstance().payFail(errorInfo);
            return;
        }
        if (!info.getUid().equals(DataManager.getInstance().getCurUID())) {
            LogUtil.e("[PAY] uid与当前登录用户不符，请先验证");
            ErrorInfo errorInfo = new ErrorInfo(ErrorAction.ILLEGAL_SUPERSDK_UID, "uid与当前用户不符，请先验证");
            PaySDKCallback.getInstance().payFail(errorInfo);
            return;
        }
        try {
            // Only whether the parse succeeds matters, and the value is discarded: "10" passes,
            // while "10a" or a null grade fails.
            Integer.parseInt(info.getRoleGrade());
        } catch (NumberFormatException e) {
            LogUtil.e("[PAY] 角色等级必须是整型", e);
            ErrorInfo errorInfo = new ErrorInfo(ErrorAction.PAY_INFO_INCOMPLETE, "角色等级必须是整数");
            PaySDKCallback.getInstance().payFail(errorInfo);
            return;
        }
        // Length is counted in chars, so an id of 30 characters passes and one of 31 fails.
        if (info.getCpOrderId().length() > CP_ORDER_ID_MAX_LENGTH) {
            LogUtil.d("[PAY] cp order id 长度不能超过" + CP_ORDER_ID_MAX_LENGTH);
            ErrorInfo errorInfo =
                    new ErrorInfo(ErrorAction.PAY_INFO_INCOMPLETE, "cp order id 长度不能超过" + CP_ORDER_ID_MAX_LENGTH);
            PaySDKCallback.getInstance().payFail(errorInfo);
            return;
        }

        final PaymentData paymentData = new PaymentData(info);
        // The uid stored on the payment is the logged-in one, which the earlier check has shown
        // equals info.getUid().
        paymentData.setSuperSDKUid(DataManager.getInstance().getCurUID());
        ThreadUtil.runOnUiThread(new TaskHandler() {
            @Override
            public void run() {
                if (SDKContainer.instance().getPaySDK() != null) {
                    SDKContainer.instance().getPaySDK().pay(paymentData);
                }
                // PayEvent is posted even when no pay SDK is registered.
                PayEvent evt = new PayEvent();
                evt.setPaymentData(paymentData);
                BusProvider.getInstance().post(evt);
            }
        });
    }

    /**
     * The deprecated members below only delegate to DataManager.
     */
    @Deprecated
    public Activity getmActivity() {
        return DataManager.getInstance().getActivity();
    }

    @Deprecated
    public boolean isDebug() {
        return DataManager.getInstance().isDebug();
    }

    @Deprecated
    public void setHasExitDialog(boolean hasExitDialog) {
        DataManager.getInstance().setHasExitDialog(hasExitDialog);
    }

    @Deprecated
    public boolean isLandScape() {
        return DataManager.getInstance().isLandScape();
    }

    @Deprecated
    public String getAppChannelId() {
        return DataManager.getInstance().getAppChannelId();
    }

    @Deprecated
    public void setServerId(int serverId) {
        // The int is stored as text, so server id 12 becomes "12".
        DataManager.getInstance().setServerId(String.valueOf(serverId));
    }

    @Deprecated
    public void setSdkReqUrl(String url) {
        DataManager.getInstance().setSdkReqUrl(url);
    }
}
