/*
 * Coordinates a batch of background file downloads and reports progress and results to Unity.
 * BeginDownloadFileList parses a "|"-separated list of "path,size" items into a deque and creates
 * worker DownloadThread objects, which take tasks through GetTask. Workers report bytes through
 * AddDownLoadSize and outcomes through SetLoadOverAction or SetLoadErrorAction. Those calls count
 * down the pending paths and send each result to the Unity object PlatformSDKCallBack. When a call
 * resolves the last pending path, ALL_COMPLETED is posted to the main handler. CancelLoad clears
 * the shared queue, maps and counters in place.
 */
package com.belbetra.studydemo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedDeque;

public class BackGroundDownLoadManager {
    /**
     * Number of distinct paths counted since the last reset, across batches; it is the denominator
     * of the progress percentage.
     */
    private int _iAllNeedLoadFileCount;
    private int _iLoadFileFailedCount;
    private int _iLoadFileSucceedCount;
    /**
     * Number of counted paths that have not yet finished or failed; progress and completion are
     * derived from it.
     */
    private volatile int _iNeedLoaderCounts;
    private volatile long _lastDownLoadSize;
    /**
     * Paths that are still pending; whichever report removes a path is the one that counts it
     * down.
     */
    private Set<String> _persistenceRecord;
    private volatile boolean _isCancelLoad = false;
    /**
     * Bytes required: the size already downloaded before the batch, plus the size of each newly
     * counted path.
     */
    private volatile long _iTotalSize = 0;
    /**
     * Bytes received, starting from the already-downloaded size passed to BeginDownloadFileList.
     */
    private volatile long _iDownLoadSize = 0;
    private volatile long _bytesFromPerSecond = 0;
    private volatile long _startCalcSpeedMillisecond = 0;
    private Context _context = null;
    private Handler _mainHandler = null;
    /**
     * Number of worker objects created and not yet removed; only changed inside the synchronized
     * GenThread and RemoveThread.
     */
    private int iUseThreadCount = 0;
    /**
     * In-flight tasks keyed by relative path; GetLoadingSize sums their partial sizes.
     */
    private Hashtable<String, DownLoadFileInfo> _dicFileDownloading = null;
    private ConcurrentLinkedDeque<DownLoadFileInfo> _downLoadSafePool = null;

    public BackGroundDownLoadManager(Context context, Handler mainHandler) {
        this._context = context;
        this._mainHandler = mainHandler;
        ResetCacheData();
    }

    /**
     * Collections are created once and then cleared in place, so a worker that still holds a
     * reference to the queue finds it empty after a cancel.
     */
    private void ResetCacheData() {
        if (this._persistenceRecord == null) {
            this._persistenceRecord = Collections.synchronizedSet(new HashSet<String>());
        }
        this._persistenceRecord.clear();
        if (this._downLoadSafePool == null) {
            this._downLoadSafePool = new ConcurrentLinkedDeque<>();
        }
        this._downLoadSafePool.clear();
        if (this._dicFileDownloading == null) {
            this._dicFileDownloading = new Hashtable<>();
        }
        this._dicFileDownloading.clear();
        this._iTotalSize = 0L;
        this._iDownLoadSize = 0L;
        this._bytesFromPerSecond = 0L;
        this._startCalcSpeedMillisecond = 0L;
        this._lastDownLoadSize = 0L;
        this._iLoadFileFailedCount = 0;
        this._iLoadFileSucceedCount = 0;
        this._iNeedLoaderCounts = 0;
        this._iAllNeedLoadFileCount = 0;
    }

    public void BeginDownloadFileList(String urlString, long iDownloadedSize) {
        // The regex needs the escape because "|" alone means alternation; "a.png,100|b.png,200"
        // gives two items.
        String[] strRelPaths = urlString.split("\\|");
        this._isCancelLoad = false;
        this._iDownLoadSize = iDownloadedSize;
        this._lastDownLoadSize = 0L;
        // Starting the total at the downloaded size keeps the earlier batch's partial bytes inside
        // the total.
        this._iTotalSize = iDownloadedSize;
        int nCount = strRelPaths.length;
        // Only the pending count and the pending paths are reset per batch; the all-files count
        // keeps growing across batches.
        this._iNeedLoaderCounts = 0;
        this._persistenceRecord.clear();
        for (int i = 0; i < nCount; i++) {
            AddFile(strRelPaths[i], false);
        }
        String strLg = String.format("本批次请求下载个数:%s, 前一批次部分下载完成大小:%s, 总资源大小:%s,当前起始百分比:%s", this._iNeedLoaderCounts, iDownloadedSize, this._iTotalSize, Math.round(GetTotalLoadedProgress()));
        Log.d("DOWNLOAD_STATE", strLg);
        // The speed timer starts before any worker exists, so the first speed sample falls at
        // least one second later.
        this._startCalcSpeedMillisecond = System.currentTimeMillis();
        GenThread();
    }

    public void AddDownloadTask(String urlString, boolean bInsertTop) {
        AddFile(urlString, bInsertTop);
    }

    public void AddDownLoadSize(long iBlock) {
        // Any received data re-enables the Tools flag that a NETWORK_BROKEN report clears.
        Tools._isAllowSendBrokenNetWorkError = true;
        this._iDownLoadSize += iBlock;
        CalcNetSpeed();
    }

    public void CancelLoad() {
        this._isCancelLoad = true;
        ResetCacheData();
    }

    public boolean IsCanceled() {
        return this._isCancelLoad;
    }

    public long GetLoadedSize() {
        return this._iTotalSize;
    }

    public long GetLoadingSize_Local() {
        return this._iDownLoadSize;
    }

    public long GetLoadingSpeed() {
        return this._bytesFromPerSecond;
    }

    /**
     * Progress counts resolved files, not bytes, and is truncated to a whole percent before
     * rounding; with no required bytes it reports 100.
     */
    public float GetTotalLoadedProgress() {
        if (this._iTotalSize <= 0) {
            return 100.0f;
        }
        int iTotalFileCount = this._iAllNeedLoadFileCount;
        // With 10 files counted and 3 pending, (10 - 3) * 100 / 10 gives 70.
        return ((iTotalFileCount - this._iNeedLoaderCounts) * 100) / iTotalFileCount;
    }

    public long getUnDownLoadCount() {
        return this._iNeedLoaderCounts;
    }

    public int GetLoadFailedCount() {
        return this._iLoadFileFailedCount;
    }

    public void SetLoadOverAction(DownLoadFileInfo item) {
        Tools._isAllowSendBrokenNetWorkError = true;
        RemoveDownloadingFile(item);
        // Only the copy that finds its path still pending counts it down; another copy of the path
        // is only reported.
        boolean isPending = this._persistenceRecord.remove(item.strRelativePath);
        if (isPending) {
            this._iNeedLoaderCounts--;
            this._iLoadFileSucceedCount++;
        }
        int finishPercent = Math.round(GetTotalLoadedProgress());
        String lg = String.format("总下载进度:%s, 真正下载完成的文件比例:%s/%s, %s下载完成", finishPercent, this._iAllNeedLoadFileCount - this._iNeedLoaderCounts, this._iAllNeedLoadFileCount, item.strRelativePath);
        Log.d("DOWNLOAD_STATE", lg);
        // Unity's UnitySendMessage calls the method LoadOverAction on the PlatformSDKCallBack
        // object, passing the relative path.
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "LoadOverAction", item.strRelativePath);
        // Only the call that brings the pending count to zero posts completion, so a duplicate
        // report cannot post it twice.
        if (isPending && this._iNeedLoaderCounts == 0) {
            Tools.SendMessage(this._mainHandler, EmNotifyMsg.ALL_COMPLETED, null);
        }
    }

    public void SetLoadErrorAction(DownLoadFileInfo item, EmNotifyMsg err) {
        // A broken network leaves the file pending and in the in-flight map; it is only logged and
        // reported, with no count changed.
        if (err == EmNotifyMsg.NETWORK_BROKEN) {
            String lg = String.format("%s下载失败, 错误码:%s, 错误详情:%s,", item.strRelativePath, err.toString(), item.strException);
            Log.d("DOWNLOAD_THREAD_STATE", lg);
            Tools._isAllowSendBrokenNetWorkError = false;
            String resultCallBack = item.strRelativePath + "|" + err.toString() + "|" + item.strException;
            UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "LoadErrorAction", resultCallBack);
            return;
        }
        // For any other error, the file leaves the in-flight map and, if still pending, counts as
        // done but failed before it is reported.
        RemoveDownloadingFile(item);
        boolean isPending = this._persistenceRecord.remove(item.strRelativePath);
        if (isPending) {
            this._iNeedLoaderCounts--;
            this._iLoadFileFailedCount++;
        }
        String lg = String.format("总下载进度:%s, 完成文件比例:%s/%s, %s下载失败, 错误码:%s, 错误详情:%s,", Math.round(GetTotalLoadedProgress()), this._iAllNeedLoadFileCount - this._iNeedLoaderCounts, this._iAllNeedLoadFileCount, item.strRelativePath, err.toString(), item.strException);
        Log.d("DOWN_LOAD_ERROR", lg);
        String resultCallBack = item.strRelativePath + "|" + err.toString() + "|" + item.strException;
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "LoadErrorAction", resultCallBack);
        if (isPending && this._iNeedLoaderCounts == 0) {
            Tools.SendMessage(this._mainHandler, EmNotifyMsg.ALL_COMPLETED, null);
        }
    }

    /**
     * Sends the required and received byte totals to Unity as "total|downloaded".
     */
    public void SetLoadAllCompleted() {
        int finishPercent = Math.round(GetTotalLoadedProgress());
        String lg = String.format("全部下载完成, 文件个数合计:%s, 成功个数:%s, 失败个数:%s, 所需总量大小:%s, 累计下载大小:%s, 总百分比:%s", this._iAllNeedLoadFileCount, this._iLoadFileSucceedCount, this._iLoadFileFailedCount, GetLoadedSize(), GetLoadingSize_Local(), finishPercent);
        Log.d("DOWNLOAD_STATE", lg);
        UnityPlayer.UnitySendMessage("PlatformSDKCallBack", "LoadAllCompleted", this._iTotalSize + "|" + this._iDownLoadSize);
    }

    /**
     * A missing size field or a non-numeric one throws. A path still pending is queued again but
     * counted only once in the totals; a path that has finished or failed is counted anew.
     */
    private void AddFile(String strRelItem, boolean bInsertTop) {
        // "a.png,100" yields path "a.png" and size 100; any fields after the size are ignored.
        String[] infos = strRelItem.split("\\,");
        String strPath = infos[0];
        long iFileSize = Long.parseLong(infos[1]);
        DownLoadFileInfo info = new DownLoadFileInfo(iFileSize, strPath);
        // A task inserted at the top is the next one returned by GetTask.
        if (bInsertTop) {
            this._downLoadSafePool.addFirst(info);
        } else {
            this._downLoadSafePool.addLast(info);
        }
        if (!this._persistenceRecord.contains(strPath)) {
            this._persistenceRecord.add(strPath);
            this._iTotalSize += iFileSize;
            this._iNeedLoaderCounts++;
            this._iAllNeedLoadFileCount++;
        }
    }

    /**
     * Caps workers at 5, or 3 when Tools._isLimitSpeed is set, and creates one DownloadThread for
     * each free slot; with 2 in use and a cap of 5, three are created.
     */
    private synchronized void GenThread() {
        int nMaxThreadCount = 5;
        if (Tools._isLimitSpeed) {
            nMaxThreadCount = 3;
        }
        int residue = nMaxThreadCount - this.iUseThreadCount;
        int diff = residue < 0 ? 0 : residue;
        if (diff > 0) {
            for (int i = 0; i < diff; i++) {
                this.iUseThreadCount++;
                new DownloadThread(this._context, this._mainHandler, this);
            }
        }
    }

    /**
     * Tops up workers before each take, so slots freed by RemoveThread are refilled; returns null
     * when the queue is empty and otherwise records the task as in flight.
     */
    public DownLoadFileInfo GetTask() {
        GenThread();
        DownLoadFileInfo item = this._downLoadSafePool.pollFirst();
        if (item != null) {
            AddDownloadingFile(item);
        }
        return item;
    }

    /**
     * The count is clamped so it never goes below zero.
     */
    public synchronized void RemoveThread() {
        String lg = String.format("RemoveThread, iUseThreadCount:" + this.iUseThreadCount);
        Log.d("DOWNLOAD_THREAD_STATE", lg);
        if (this.iUseThreadCount > 0) {
            this.iUseThreadCount--;
        } else {
            this.iUseThreadCount = 0;
        }
    }

    public int GetThreadCount() {
        return this.iUseThreadCount;
    }

    public long GetLoadingSize() {
        long totalLoadingSize = 0;
        Enumeration<DownLoadFileInfo> es = this._dicFileDownloading.elements();
        while (true) {
            if (!es.hasMoreElements()) {
                return totalLoadingSize;
            }
            DownLoadFileInfo item = es.nextElement();
            if (item != null) {
                totalLoadingSize += item.iLoadingSize;
            }
        }
    }

    /**
     * The first task recorded for a path is kept; a later copy of the same path does not replace
     * it.
     */
    private void AddDownloadingFile(DownLoadFileInfo item) {
        if (this._dicFileDownloading.containsKey(item.strRelativePath)) {
            return;
        }
        this._dicFileDownloading.put(item.strRelativePath, item);
    }

    private void RemoveDownloadingFile(DownLoadFileInfo item) {
        if (!this._dicFileDownloading.containsKey(item.strRelativePath)) {
            return;
        }
        this._dicFileDownloading.remove(item.strRelativePath);
    }

    /**
     * Samples speed at most once a second, and only after at least one file has finished or
     * failed.
     */
    private void CalcNetSpeed() {
        if (this._iAllNeedLoadFileCount - this._iNeedLoaderCounts <= 0) {
            // Zeroing the start time makes the first call after a file resolves sample at once,
            // because now minus zero exceeds one second.
            this._startCalcSpeedMillisecond = 0L;
            return;
        }
        long now = System.currentTimeMillis();
        long dif = now - this._startCalcSpeedMillisecond;
        if (dif < 1000) {
            return;
        }
        this._startCalcSpeedMillisecond = now;
        long lastSize = this._lastDownLoadSize;
        // The first sample reports cumulative bytes. Later samples report the difference per
        // second: 5,000,000 then 5,800,000 two seconds later gives 400,000.
        if (lastSize == 0) {
            this._lastDownLoadSize = this._iDownLoadSize;
            this._bytesFromPerSecond = this._lastDownLoadSize;
            return;
        }
        long downLoadSize = this._iDownLoadSize;
        this._bytesFromPerSecond = (downLoadSize - this._lastDownLoadSize) * 1000 / dif;
        this._lastDownLoadSize = downLoadSize;
    }
}
