/*
 * Runs downloads as a bound foreground service and shows their progress in one notification. A
 * client binds, gets the service object through BinderInner, and must call SetContent first.
 * SetContent creates the download manager with the main-thread handler, builds the notification
 * and starts foreground mode; after that the client calls BeginDownloadFileList and
 * AddDownloadTask. Worker reports arrive in _handler on the main looper. There they update the
 * manager's totals and repaint the notification, at most once a second unless forced. CancelLoad
 * and onDestroy take the notification down, and the getters just pass on the manager's figures.
 */
package com.belbetra.studydemo;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

public class DownloadTest  extends Service {
    // 后台下载管理类
    private BackGroundDownLoadManager _BackGroundDownLoadManager;


    // Activity上下文
    private Context _context;

    /**
     * Intent the caller used to start this service; CancelLoad hands it back to the caller's
     * context to stop the service, and skips it when null.
     */
    private Intent _intent;

    /**
     * Connection the caller bound with; CancelLoad unbinds it through the caller's context when it
     * is set.
     */
    private ServiceConnection _conn;

    /**
     * 广播接收器
     */
    private BroadcastReceiver _receiver;
    /**
     * 创建通知栏
     */
    private Notification.Builder statusBar;
    /**
     * 通知栏管理类
     */
    private NotificationManager notifyManager;
    /**
     * 通知栏上次更新时间
     */
    private long beginMillisecond = System.currentTimeMillis();

    @Override
    public void onCreate() {
        // The receiver is registered once for each service instance, so onDestroy has one to
        // unregister.
        super.onCreate();

        // 注册广播接收器
        registerReceiver();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind returns a new BinderInner, and every one of them hands back this same service
        // instance.
        return new BinderInner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The try lets teardown end with just a log line if either call throws.
        try {
            CancelNotification();
            this.unregisterReceiver(_receiver);
        } catch (Exception e) {
            Log.e("DOWNLOAD_SETTING",e.toString());
        }
    }


    /**
     * Lets a client in the same process reach the service object and call its public methods
     * directly.
     */
    public class BinderInner extends Binder {
        public DownloadTest getService()
        {
            return DownloadTest.this;
        }
    }

    // 主消息处理器
    private Handler _handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.what is used as an EmNotifyMsg ordinal; a value outside 0..values().length-1
            // throws ArrayIndexOutOfBoundsException here and never reaches the default branch.
            EmNotifyMsg emNotifyMsg =  EmNotifyMsg.values()[msg.what];
            switch (emNotifyMsg) {
                case NONE:
                    break;
                case FILE_ERROR:
                case NETWORK_BROKEN:
                case NETWORK_ERROR:
                case OTHER:
                    DownLoadFileFailed(msg, emNotifyMsg);
                    break;
                case CULL_SIZE_BREAKPOINT: // 扣除断点大小
                    CullingSizeBreakpoint(msg);
                    break;
                case DOWNLOADING:
                    RefreshDownLoadSize(msg); // 刷新已经下载大小
                    break;
                case SUCCEED:
                    DownLoadFileSucceed(msg);
                    break;
                case ALL_COMPLETED:
                    DownLoadAllCompleted(msg);
                    break;
                // WAIT_LOAD, PERMISSION_ERROR and MAX have no case of their own, so they land here
                // and are only logged.
                default:
                    Log.e("DOWNLOAD_STATE", "不识别的枚举int值:" + msg.what);
                    break;
            }
        }
    };

    /**
     * 设置Activity上下文
     *
     * @param context
     */
    public void SetContent(Context context,Intent intent,ServiceConnection conn) {

        _context = context;
        _intent = intent;
        _conn = conn;

        // Applies the default locale to the app resources' configuration, so the notification
        // strings read later in this method resolve for the current language; API 24 and up use
        // setLocale, older versions set the locale field.
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        Locale locale = Locale.getDefault();
        Log.i("DOWNLOAD_SETTING", "语言环境:" + Locale.getDefault().getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            context.createConfigurationContext(config);
            resources.updateConfiguration(config, null);
        } else {
            config.locale = locale;
            resources.updateConfiguration(config, null);
        }

        // The manager receives the main-thread handler, so every worker report is handled in
        // handleMessage on the main thread; until this line runs, the getters return 0 and the
        // task methods would hit a null manager.
        _BackGroundDownLoadManager = new BackGroundDownLoadManager(context,
                _handler);
        /*
         * 通知栏
         */
        notifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel, so the "default" channel is created with
        // vibration and sound off and the builder is tied to it; older versions turn off vibration
        // and sound on the builder itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getResources().getString(R.string.channelName);
            NotificationChannel channel = new NotificationChannel("default",
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.enableLights(true);
            channel.setSound(null, null);
            notifyManager.createNotificationChannel(channel);
            statusBar = new Notification.Builder(context, "default");
        } else {
            statusBar = new Notification.Builder(context);
            statusBar.setVibrate(null);
            statusBar.setSound(null);
        }

        /*
         * 设置跳转页面
         */
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // UnityPlayer.currentActivity must be non-null here; tapping the notification brings that
        // activity's task to the front through a launcher-style intent.
        launchIntent.setClass(this, UnityPlayer.currentActivity.getClass());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on.
        PendingIntent pIntent = PendingIntent.getActivity(_context, 0, launchIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // Ongoing keeps the notification from being swiped away while files download. The same id
        // 1 is later used by RepaintUIProgress, so progress updates replace this foreground
        // notification.
        statusBar
                .setLargeIcon(
                        BitmapFactory.decodeResource(getResources(),
                                R.drawable.icon))
                .setTicker(getResources().getString(R.string.ticker_name))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getResources().getString(R.string.content_title))
                .setContentText(getResources().getString(R.string.content_text))
                .setOngoing(true).setVisibility(Notification.VISIBILITY_PUBLIC)
                .setContentIntent(pIntent)
                //呼吸灯
                .setLights(Color.GREEN, 1000, 1000)
                .setPriority(Notification.PRIORITY_MAX);

        // 创建前台服务
        startForeground(1, statusBar.build());
    }

    /**
     * 开始下载更新文件名称
     *
     * @param strUpdateFileNameNetworkPath
     *            更新文件
     * @param lastCompletePartSize
     *            上次已经下载的大小(首次是0)
     */
    public void BeginDownloadFileList(String strUpdateFileNameNetworkPath,
                                      long lastCompletePartSize) {
        // Turns on NETWORK_BROKEN reporting in DownloadThread; while it is off, a worker that gets
        // a bad response or a read error keeps retrying the same file and reports nothing.
        Tools._isAllowSendBrokenNetWorkError = true;
        _BackGroundDownLoadManager.BeginDownloadFileList(
                strUpdateFileNameNetworkPath, lastCompletePartSize);
    }

    /**
     * 添加下载任务
     *
     * @param strContent
     * @param bInsertTop
     */
    public void AddDownloadTask(String strContent, boolean bInsertTop) {
        _BackGroundDownLoadManager.AddDownloadTask(strContent, bInsertTop);
    }

    /**
     * 取消下载
     */
    public void CancelLoad() {
        // 只处理一次取消
        if (_BackGroundDownLoadManager == null
                || _BackGroundDownLoadManager.IsCanceled()) {
            return;
        }

        // Teardown order: leave foreground mode, unbind and stop this service through the caller's
        // context, then cancel the manager, whose IsCanceled every worker checks in its loops.
        stopForeground(true);
        if(_context != null)
        {
            if (_conn != null) {
                _context.unbindService(_conn);
            }
            if (_intent != null) {
                _context.stopService(_intent);
            }
        }
        if (_BackGroundDownLoadManager != null) {
            _BackGroundDownLoadManager.CancelLoad();
        }
        if (statusBar != null && _BackGroundDownLoadManager != null) {
            statusBar.setAutoCancel(true).setOngoing(false);
            // The title depends on how many files the manager still counts as not downloaded: one
            // or more gives the failure title.
            if (_BackGroundDownLoadManager.getUnDownLoadCount() > 0) {
                statusBar.setContentTitle(getResources().getString(
                        R.string.content_title_fail));
            } else {
                statusBar.setContentTitle(getResources().getString(
                        R.string.content_title_succeed));
            }

            CancelNotification();
        }

    }

    /**
     * 获取当前下载成功的大小
     */
    public long GetLoadedSize()
    {
        // Each getter returns 0 until SetContent has created the manager.
        if (_BackGroundDownLoadManager == null) {
            return 0;
        }
        return _BackGroundDownLoadManager.GetLoadedSize();
    }

    /**
     * 获取正在下载的大小(成功+进行中)
     *
     * @return
     */
    public long GetLoadingSize() {
        if (_BackGroundDownLoadManager == null) {
            return 0;
        }
        return _BackGroundDownLoadManager.GetLoadingSize();
    }

    /**
     * 获取下载速率
     *
     * @return
     */
    public long GetLoadingSpeed() {
        if (_BackGroundDownLoadManager == null) {
            return 0;
        }
        return _BackGroundDownLoadManager.GetLoadingSpeed();
    }

    /**
     * 获取总的下载进度(Loading+Loaded)/total
     *
     * @return
     */
    public float GetTotalLoadedProgress() {
        if (_BackGroundDownLoadManager == null)
            return 0;
        return _BackGroundDownLoadManager.GetTotalLoadedProgress();
    }


    // 注册广播回调
    private void registerReceiver() {
        // Listens for the action "com.belbetra.studydemo". Passing _handler makes onReceive run on the
        // main thread, the same as download messages.
        _receiver = new Tools.DownloadFinishedReceiver();
        IntentFilter filter = new IntentFilter("com.belbetra.studydemo");
        registerReceiver(_receiver, filter, null, _handler);
    }



    /**
     * 扣除断点大小
     *
     * @param msg
     */
    public void CullingSizeBreakpoint(Message msg) {
        // A worker sends this once per task with the bytes already on disk, so a resumed file adds
        // its earlier bytes to the total; no repaint follows.
        if (statusBar != null) {
            statusBar.setAutoCancel(false).setOngoing(true);
        }
        _BackGroundDownLoadManager.AddDownLoadSize((Long) msg.obj);
    }

    /**
     * 更新已经下载文件大小
     *
     * @param msg
     */
    private void RefreshDownLoadSize(Message msg) {
        // Puts the title back to the in-progress text in case an earlier step changed it, and
        // makes the notification non-dismissible again.
        if (statusBar != null) {
            statusBar.setContentTitle(getResources().getString(
                    R.string.content_title));
            statusBar.setAutoCancel(false).setOngoing(true);
        }
        // msg.obj is the chunk size in bytes as a Long, and the repaint after it is throttled.
        _BackGroundDownLoadManager.AddDownLoadSize((Long) msg.obj);
        RepaintUIProgress(false);
    }

    /**
     * 单个文件下载成功
     *
     * @param msg
     */
    private void DownLoadFileSucceed(Message msg) {
        DownLoadFileInfo downLoadFileInfo = (DownLoadFileInfo) msg.obj;
        // The repaint is forced, so each finished file shows at once even inside the one-second
        // window.
        _BackGroundDownLoadManager.SetLoadOverAction(downLoadFileInfo);
        RepaintUIProgress(true);
    }

    /**
     * 单个文件下载失败
     *
     * @param msg
     */
    private void DownLoadFileFailed(Message msg, EmNotifyMsg emType) {
        DownLoadFileInfo downLoadFileInfo = (DownLoadFileInfo) msg.obj;
        // The failure kind picked in handleMessage is passed on together with the file info.
        _BackGroundDownLoadManager.SetLoadErrorAction(downLoadFileInfo, emType);
        RepaintUIProgress(true);
    }

    /**
     * 全部文件下载完成
     *
     * @param msg
     */
    private void DownLoadAllCompleted(Message msg) {
        // In the foreground the notification is removed. In the background it stays as a
        // dismissible success message, or a failure message when any file failed.
        if (isAppOnForeground()) {
            CancelNotification();
        } else {
            if (statusBar != null) {
                statusBar.setContentTitle(getResources().getString(
                        _BackGroundDownLoadManager.GetLoadFailedCount() > 0
                                ? R.string.content_title_fail : R.string.content_title_succeed));
                statusBar.setAutoCancel(true).setOngoing(false);
            }
            RepaintUIProgress(true);
        }
        // Runs in both branches, after the notification has been handled.
        _BackGroundDownLoadManager.SetLoadAllCompleted();
    }

    // 刷新通知栏进度,防止频繁刷新,每秒刷新一次
    private void RepaintUIProgress(boolean bForceRefresh) {
        // 已取消时不刷新
        if (_BackGroundDownLoadManager.IsCanceled()) {
            return;
        }

        long endMillisecond = System.currentTimeMillis();
        // Example: with the last paint at 10.0 s, messages at 10.4 s and 10.9 s are skipped, and
        // one at 11.1 s paints and moves the base to 11.1 s; a forced call always paints and also
        // resets the base.
        if (endMillisecond - beginMillisecond >= 1000 || bForceRefresh) {
            beginMillisecond = endMillisecond;
            // The manager's progress is treated as a percentage: 42.6 rounds to 43, which is shown
            // as 43 of 100 and as "43%".
            long progress = Math.round(_BackGroundDownLoadManager
                    .GetTotalLoadedProgress());
            statusBar.setProgress(100, (int) progress, false);
            statusBar.setContentText(progress + "%");
            notifyManager.notify(1, statusBar.build());
        }
    }

    // 判断app是否在前台
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        Context context = getApplicationContext();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that counts as not in the foreground.
        if (appProcesses == null) {
            return false;
        }
        // Foreground means a process named exactly like the package whose importance is
        // IMPORTANCE_FOREGROUND.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the foreground notification and then every notification this app has posted; the
     * null check covers calls made before SetContent, for example from onDestroy.
     */
    private void CancelNotification() {
        stopForeground(true);
        if (notifyManager != null) {
            notifyManager.cancelAll();
            Log.i("DOWNLOAD_SETTING","notifyManager.cancelAll()");
        }
    }
}
