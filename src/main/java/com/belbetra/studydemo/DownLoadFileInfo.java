/*
 * Holds one download task: its relative path and expected size, and the server and save locations
 * built by joining the Tools root paths with "/". Workers fill in progress, thread and error
 * fields.
 */
package com.belbetra.studydemo;

class DownLoadFileInfo {
    public String strException;
    public String strRelativePath;
    public String strSaveFullName;
    public String strServerFullName;
    public long iSize = 0;
    public int iCurThreadID = 0;
    public long iLoadingSize = 0;

    public DownLoadFileInfo(long iFileSize, String szInfo) {
        this.iSize = iFileSize;
        this.strRelativePath = szInfo;
        this.strServerFullName = String.format("%s/%s", Tools._strServerRootPath, this.strRelativePath);
        this.strSaveFullName = String.format("%s/%s", Tools._strSaveRootPath, this.strRelativePath);
        this.iCurThreadID = 0;
        this.strException = null;
        this.iLoadingSize = 0L;
    }
}
