package com.fenmetix.libsupersdk.isdk;

/**
 * A piece of work for ThreadUtil.
 */
public interface TaskHandler extends Runnable {
}
