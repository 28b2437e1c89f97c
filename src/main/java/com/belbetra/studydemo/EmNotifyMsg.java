package com.belbetra.studydemo;

/**
 * Ordinals travel as Message.what and are decoded by index, so append new values and never
 * reorder.
 */
public enum EmNotifyMsg {
    /**
     * 未使用
     */
    NONE,
    /**
     * 等待
     */
    WAIT_LOAD,
    /**
     * 网路问题中断下载
     */
    NETWORK_BROKEN,
    /**
     * 网络错误
     */
    NETWORK_ERROR,
    /**
     * 文件错误
     */
    FILE_ERROR,
    /**
     * 权限错误
     */
    PERMISSION_ERROR,
    /**
     * 其他错误
     */
    OTHER,
    /**
     * 正在下载
     */
    DOWNLOADING,
    /**
     * 下载成功
     */
    SUCCEED,
    /**
     * 全部下载完成
     */
    ALL_COMPLETED,
    /**
     * 减去断点的大小
     */
    CULL_SIZE_BREAKPOINT,
    /**
     * 最大上限
     */
    MAX
}
