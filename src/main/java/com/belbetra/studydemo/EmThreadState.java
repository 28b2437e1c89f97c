package com.belbetra.studydemo;

/**
 * A thread is USING while it owns one download task, and IDLE otherwise.
 */
enum EmThreadState {
    IDLE, // 空闲
    USING // 使用中
}
