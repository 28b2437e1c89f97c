/*
 * Worker thread that takes files from the shared manager's queue one at a time and writes each to
 * a ".__download" temp file. It resumes from that file's length with an HTTP Range request and
 * renames the file to its final path once the byte count matches the expected size. Construction
 * starts the thread. MainLooper then loops: it checks cancel and the thread-count cap, takes a
 * task, and runs an inner retry loop until the task ends or downloading is canceled. Progress,
 * success and failures go to the main handler as EmNotifyMsg messages, and the service turns them
 * into manager totals and notification updates.
 */
package com.belbetra.studydemo;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class DownloadThread extends Thread {
    // Activity上下文
    private final Context _context;
    // 主消息处理器
    private final Handler _mainHandler;
    // 后台下载管理类
    private BackGroundDownLoadManager _manager;
    // 当前线程状态标记
    private volatile EmThreadState _emThreadState;
    // 当前线程ID
    private volatile int _threadId;
    // 当前线程的下载文件输出流
    private volatile RandomAccessFile _nowFileStream;
    // 当前线程的下载传输输入流
    private volatile InputStream _vpnStream;
    // 数据缓存
    private volatile byte[] _buffer;
    // 当前线程正在下载的文件信息
    private volatile DownLoadFileInfo _downLoadFileInfo;
    // 是否记录副缀文件大小
    private boolean _isRecordSuffixFileLength;

    /**
     * 创建下载线程
     *
     * @param mainHandler     主消息循环
     */
    public DownloadThread(Context context, Handler mainHandler,
                          BackGroundDownLoadManager manager) {

        this._context = context;
        this._mainHandler = mainHandler;
        this._manager = manager;
        // The random id is stamped on each task this thread takes; the 64 KiB buffer is reused for
        // every read.
        this._threadId = (new Random()).nextInt();
        this._buffer = new byte[65536];
        this._emThreadState = EmThreadState.IDLE;
        this._nowFileStream = null;
        this._vpnStream = null;
        this._downLoadFileInfo = null;
        this._isRecordSuffixFileLength = false;

        Log.d("DOWNLOAD_THREAD_STATE", "创建线程DownloadThread：" + _threadId);
        // The thread starts inside the constructor, so it may already be polling the manager
        // before the caller gets the object back; the manager has to be usable before this point.
        this.start();
    }

    @Override
    public void run() {
        try {
            // An exception that escapes MainLooper, such as a failed seek or write, is reported as
            // OTHER with the current task and removes this thread; the thread then ends because
            // run returns.
            MainLooper();
        } catch (Exception e) {
            e.printStackTrace();
            _downLoadFileInfo.strException = e.toString();
            Tools.SendMessage(_mainHandler, EmNotifyMsg.OTHER, _downLoadFileInfo);
            ResetThread();
        }
    }

    /**
     * 开启文件下载
     *
     * @param downLoadFileInfo
     */
    public synchronized void StartDownLoadFile(DownLoadFileInfo downLoadFileInfo) {
        // Synchronized check-and-set: a call made while a task is in progress is ignored, so a
        // thread never holds two tasks.
        if (EmThreadState.USING == _emThreadState) {
            return;
        }

        _nowFileStream = null;
        _vpnStream = null;
        // Stamps this thread's id, zeroes the task's loaded size and clears the breakpoint flag,
        // so the first open of this task reports its on-disk bytes exactly once.
        downLoadFileInfo.iCurThreadID = _threadId;
        downLoadFileInfo.iLoadingSize = 0;
        _downLoadFileInfo = downLoadFileInfo;
        _emThreadState = EmThreadState.USING;
        _isRecordSuffixFileLength = false;
    }

    /**
     * 线程循环
     */
    private void MainLooper() throws IOException, InterruptedException {
        while (true) {
            DownLoadFileInfo downLoadFileInfo;
            HttpURLConnection conn;

            // Each pass of the outer loop marks the thread idle before it looks for work,
            // including right after a task ends.
            _emThreadState = EmThreadState.IDLE;
            // 取消下载终止线程
            if (_manager.IsCanceled()) {
                Log.d("DOWNLOAD_THREAD_STATE", "线程：" + _threadId
                        + "终止，因为CancelLoad ");
                _manager.RemoveThread();
                return;
            }

            // 线程数超过上限时终止当前线程
            int maxTask = 5;
            if (Tools._isLimitSpeed) {
                maxTask = 3;
            }
            // The cap is 5 workers, or 3 with speed limiting. With limiting on and GetThreadCount
            // reporting 4, 4 > 3 and this thread exits; each thread that checks exits the same way
            // until the count is no longer above the cap.
            if (_manager.GetThreadCount() > maxTask) {
                Log.d("DOWNLOAD_THREAD_STATE", "线程：" + _threadId
                        + "终止，因为超过了设置的下载线程数量限制" + maxTask);
                _manager.RemoveThread();
                return;
            }

            // 获取一个待下载任务,没有休眠
            downLoadFileInfo = _manager.GetTask();
            if (downLoadFileInfo == null) {
                Log.d("DOWNLOAD_THREAD_STATE", "线程：" + _threadId
                        + "暂不执行，因为没有需要执行的下载任务");
                // With no task, the thread polls again after 2 s instead of exiting, so tasks
                // added later still get picked up.
                Thread.sleep(2000);
                continue;
            }

            // 开始下载任务
            StartDownLoadFile(downLoadFileInfo);

            // Retry loop for one task: it repeats until a step sets IDLE or the manager is
            // canceled, and any failure that leaves the state USING tries the same file again
            // right away.
            while (!(_emThreadState == EmThreadState.IDLE || _manager
                    .IsCanceled())) {

                // 暂停时等待
                while (Tools.isPause(_context)) {
                    Thread.sleep(2000);
                }

                // 检查目录结构及打开文件
                boolean isExists = false;
                File fileToDownLoad = null;
                long skipByteCount = 0;
                try {
                    // 文件路径不存在创建文件路径
                    Tools.CreateDir(_downLoadFileInfo.strSaveFullName);

                    // 创建文件,如果文件不存在就创建新文件,如果文件存在则后面进行断点续传操作
                    fileToDownLoad = new File(_downLoadFileInfo.strSaveFullName
                            + ".__download");

                    isExists = fileToDownLoad.exists();
                    if (isExists) {
                        skipByteCount = fileToDownLoad.length();

                        // A temp file longer than the expected size is deleted, and the download
                        // restarts from zero. One of exactly the expected size is already
                        // complete: it is renamed without any request and SUCCEED is sent.
                        if (skipByteCount > _downLoadFileInfo.iSize) {
                            fileToDownLoad.delete();
                        } else if (skipByteCount == _downLoadFileInfo.iSize) {
                            // 临时文件已完整,删除已存在的正式文件后重命名
                            File finalFile = new File(
                                    _downLoadFileInfo.strSaveFullName);
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }
                            fileToDownLoad.renameTo(new File(
                                    _downLoadFileInfo.strSaveFullName));
                            Tools.SendMessage(_mainHandler, EmNotifyMsg.SUCCEED, _downLoadFileInfo);
                            // Leaves the retry loop, and the outer loop then marks the thread
                            // idle.
                            break;
                        }
                    }

                    // 创建输入流
                    _nowFileStream = new RandomAccessFile(fileToDownLoad, "rwd");
                    // The length is read again from the opened file: 0 when the file was just
                    // deleted or created, otherwise the partial size, for example 300000 bytes
                    // that the Range request will then skip.
                    skipByteCount = _nowFileStream.length();
                    _downLoadFileInfo.iLoadingSize = isExists ? skipByteCount
                            : 0;
                    // 首次打开时通知扣除断点大小
                    if (!_isRecordSuffixFileLength) {
                        // The flag stays set for the rest of the task, so retries of the same file
                        // do not count its on-disk bytes a second time.
                        _isRecordSuffixFileLength = true;
                        Tools.SendMessage(_mainHandler, EmNotifyMsg.CULL_SIZE_BREAKPOINT, skipByteCount);
                    }
                    conn = null;
                } catch (Exception e) {
                    Log.e("DOWNLOAD_THREAD_STATE", "有问题的文件："
                            + _downLoadFileInfo.strRelativePath + ", 异常:"
                            + e.toString());
                    closeStream();
                    // The state stays USING, so the same file is tried again on the next pass.
                    continue;
                }

                // 打开链接
                try {
                    URL url = new URL(_downLoadFileInfo.strServerFullName);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    // Requests bytes from the on-disk length to the end. Only 206 Partial Content
                    // is accepted, so a 200 reply with the full body counts as a failure too.
                    conn.setRequestProperty("Range", "bytes=" + skipByteCount
                            + "-");
                    final int nResponseCode = conn.getResponseCode();
                    // 非断点续传响应
                    if (nResponseCode != HttpURLConnection.HTTP_PARTIAL) {
                        closeStream();
                        if (conn != null) {
                            conn.disconnect();
                            conn = null;
                        }
                        Log.d("DOWNLOAD_THREAD_STATE", "getResponseCode,挂起线程："
                                + nResponseCode);

                        // With reporting on, NETWORK_BROKEN ends the task and frees the thread;
                        // with it off, the state stays USING and the loop requests the same file
                        // again at once.
                        if (Tools._isAllowSendBrokenNetWorkError) {
                            _downLoadFileInfo.strException = "Http错误:"
                                    + nResponseCode;
                            Tools.SendMessage(_mainHandler,EmNotifyMsg.NETWORK_BROKEN, _downLoadFileInfo);
                            _emThreadState = EmThreadState.IDLE;
                        }
                        continue;
                    }

                    _vpnStream = conn.getInputStream();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("DOWNLOAD_THREAD_STATE", "链接异常,挂起线程：" + e.toString());
                    closeStream();
                    if (conn != null) {
                        conn.disconnect();
                        conn = null;
                    }
                    if (Tools._isAllowSendBrokenNetWorkError) {
                        _downLoadFileInfo.strException = "链接异常:"
                                + e.toString();
                        Tools.SendMessage(_mainHandler,
                                EmNotifyMsg.NETWORK_BROKEN, _downLoadFileInfo);
                        _emThreadState = EmThreadState.IDLE;
                    }
                    continue;
                }

                // Writing continues right after the bytes already in the file.
                _nowFileStream.seek(skipByteCount);
                long secondAgo = System.currentTimeMillis();
                // 循环读取数据
                while (!(Tools.isPause(_context) || _manager.IsCanceled())) {
                    long secondlater = System.currentTimeMillis();
                    try {
                        // 限速时每隔1s休眠500ms
                        if (Tools._isLimitSpeed) {
                            // With speed limiting, once at least 1 s has passed since the last
                            // rest the thread sleeps 500 ms, so it reads for about a second and
                            // then rests half a second.
                            if (secondlater - secondAgo >= 1000) {
                                Log.d("DOWNLOAD_THREAD_STATE", "因限速导致的线程休眠,线程ID:"
                                        + _threadId);
                                Thread.sleep(500);
                                secondAgo = secondlater;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        closeStream();
                        if (conn != null) {
                            conn.disconnect();
                            conn = null;
                        }
                        break;
                    }

                    int ilength;
                    try {
                        // A read error closes both streams and follows the same reporting rule as
                        // a failed request; without reporting, the retry loop resumes from
                        // whatever reached the file.
                        ilength = _vpnStream.read(_buffer, 0, _buffer.length);
                    } catch (Exception e) {
                        Log.d("DOWNLOAD_THREAD_STATE",
                                "遇到文件流读取异常(目前测试下来断网问题导致的), 挂起线程ID:" + _threadId);
                        closeStream();
                        if (conn != null) {
                            conn.disconnect();
                            conn = null;
                        }
                        if (Tools._isAllowSendBrokenNetWorkError) {
                            _downLoadFileInfo.strException = "遇到文件流读取异常:"
                                    + e.toString();
                            Tools.SendMessage(_mainHandler,
                                    EmNotifyMsg.NETWORK_BROKEN, _downLoadFileInfo);
                            _emThreadState = EmThreadState.IDLE;
                        }
                        break;
                    }

                    // Each chunk is written to the file, added to the task's loaded size and sent
                    // as DOWNLOADING with its byte count, which the service adds to the running
                    // total.
                    if (ilength > 0) {
                        _nowFileStream.write(_buffer, 0, ilength);
                        _downLoadFileInfo.iLoadingSize += ilength;
                        Tools.SendMessage(_mainHandler, EmNotifyMsg.DOWNLOADING,(long) ilength);
                    } else {
                        // 关闭输入输出流
                        closeStream();

                        // 下载结果检查
                        if (_downLoadFileInfo.iLoadingSize != _downLoadFileInfo.iSize) {
                            // At end of stream the task's loaded size, which includes resumed
                            // bytes, must equal the expected size. Example: iSize 1000 with 400
                            // bytes on disk and 600 read gives 1000, so the file is renamed; 900
                            // in total gives FILE_ERROR.
                            _downLoadFileInfo.strException = String
                                    .format("%s期望下载大小:%s,CDN上文件大小:%s",
                                            _downLoadFileInfo.strRelativePath,
                                            _downLoadFileInfo.iSize,
                                            _downLoadFileInfo.iLoadingSize);
                            Tools.SendMessage(_mainHandler, EmNotifyMsg.FILE_ERROR,
                                    _downLoadFileInfo);
                        } else {
                            // 删除已存在的正式文件后重命名
                            File finalFile = new File(_downLoadFileInfo.strSaveFullName);

                            // Any existing final file is deleted before the rename, so the
                            // completed temp file takes its place.
                            if (finalFile.exists()) {
                                finalFile.delete();
                            }

                            fileToDownLoad.renameTo(new File(
                                    _downLoadFileInfo.strSaveFullName));
                            Tools.SendMessage(_mainHandler, EmNotifyMsg.SUCCEED, _downLoadFileInfo);
                        }

                        // 关闭当前任务对应链接
                        if (conn != null) {
                            conn.disconnect();
                            conn = null;
                        }

                        // 任务结束,线程回到空闲
                        _emThreadState = EmThreadState.IDLE;
                        break;
                    }
                }
                // A pause or cancel leaves the read loop with the file and connection still open;
                // a resume opens them again from the bytes on disk.
                closeStream();
                // conn can still be set here only when the read loop ended because of a pause or
                // cancel; every other exit has already disconnected it and set it to null.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    // 关闭流
    private void closeStream() {
        // An IOException from either close is reported as OTHER with the current task.
        try {
            if (_nowFileStream != null) {
                _nowFileStream.close();
                _nowFileStream = null;
            }

            if (_vpnStream != null) {
                _vpnStream.close();
                _vpnStream = null;
            }
        } catch (IOException e) {
            _downLoadFileInfo.strException = "->> IOException:" + e.toString();
            Tools.SendMessage(_mainHandler, EmNotifyMsg.OTHER, _downLoadFileInfo);
        }
    }

    // 线程复位
    private void ResetThread() {
        // Called only after an escaped exception: closes the streams and leaves the manager's
        // thread count, and the thread ends once run returns.
        closeStream();
        // 指示列表中减去该线程
        _manager.RemoveThread();
        _emThreadState = EmThreadState.IDLE;
    }
}
