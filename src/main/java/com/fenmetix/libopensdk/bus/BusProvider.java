package com.fenmetix.libopensdk.bus;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libopensdk.util.LogUtil;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Process-wide event bus. post() calls every registered @Subscribe method whose parameter type is the
 * event's class, on the main thread (at once when posted there, else posted to the main looper).
 */
public class BusProvider {
    private static final BusProvider INSTANCE = new BusProvider();
    private final Set<Object> subscribers = new CopyOnWriteArraySet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event);
        } else {
            mainHandler.post(() -> deliver(event));
        }
    }

    private void deliver(Object event) {
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0] == event.getClass() && subscribers.contains(subscriber)) {
                    try {
                        method.setAccessible(true);
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        // one subscriber's failure must not keep the event from the others
                        LogUtil.e(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
    }
}
