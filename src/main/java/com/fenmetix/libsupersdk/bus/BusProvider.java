/*
 * Keeps one process-wide map from an event class to its handler pairs. register fills the map
 * under the instance lock, and post reads a copy of one entry under the same lock, then invokes
 * the handlers outside it. Handlers are matched on the event's exact runtime class, so a handler
 * whose parameter is a superclass or an interface of the event is not called. A post from a
 * background thread is queued to the main looper and runs later, so post returns before any
 * handler has run.
 */
package com.fenmetix.libsupersdk.bus;

import android.os.Handler;
import android.os.Looper;

import com.fenmetix.libsupersdk.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SuperSDK event bus: register finds the @Subscribe methods of an object, post hands an event to every
 * handler of its class on the main thread. A handler that throws is logged and the others still run.
 */
public class BusProvider {
    private static final BusProvider INSTANCE = new BusProvider();
    /**
     * Each entry is a two-element array holding the subscriber and then its Method. Lists keep
     * registration order, and registering the same object twice adds its handlers twice.
     */
    private final Map<Class<?>, List<Object[]>> handlers = new HashMap<>();

    public static BusProvider getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object subscriber) {
        // getMethods returns public methods only, inherited ones included, so a private or
        // protected annotated method is never found.
        for (Method m : subscriber.getClass().getMethods()) {
            if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                Class<?> type = m.getParameterTypes()[0];
                if (!handlers.containsKey(type)) {
                    handlers.put(type, new ArrayList<Object[]>());
                }
                handlers.get(type).add(new Object[]{subscriber, m});
            }
        }
    }

    public void post(final Object event) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<Object[]> list;
        synchronized (this) {
            // Copying the list lets a handler register new subscribers during dispatch without
            // breaking the loop. A class with no handlers gives an empty list, and the event is
            // then dropped silently.
            list = handlers.containsKey(event.getClass())
                    ? new ArrayList<>(handlers.get(event.getClass())) : new ArrayList<Object[]>();
        }
        for (Object[] h : list) {
            try {
                ((Method) h[1]).invoke(h[0], event);
            } catch (InvocationTargetException e) {
                LogUtil.e("bus handler " + ((Method) h[1]).getName() + " failed", e.getCause());
            } catch (IllegalAccessException e) {
                LogUtil.e("bus handler " + ((Method) h[1]).getName() + " not callable", e);
            }
        }
    }
}
