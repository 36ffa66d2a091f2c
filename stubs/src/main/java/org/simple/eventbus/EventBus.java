/* Stand-in for AndroidEventBus's org.simple.eventbus.EventBus: tag + type dispatch to @Subscriber methods on the main thread. */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared bus records each subscriber's annotated one-argument methods and delivers posted
 * events that match tag and parameter type, moving to the main thread first.
 */
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Sub> subs = new ArrayList<>();

    private static final class Sub {
        final Object target;
        final Method method;
        final String tag;

        Sub(Object target, Method method, String tag) {
            this.target = target;
            this.method = method;
            this.tag = tag;
        }
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /** Collects @Subscriber methods of any visibility, walking up to the framework classes. */
    public synchronized void register(Object subscriber) {
        for (Sub s : subs) if (s.target == subscriber) return;
        for (Class<?> c = subscriber.getClass(); c != null; c = c.getSuperclass()) {
            String n = c.getName();
            if (n.startsWith("android.") || n.startsWith("java.")) break;
            for (Method m : c.getDeclaredMethods()) {
                Subscriber a = m.getAnnotation(Subscriber.class);
                if (a == null || m.getParameterTypes().length != 1) continue;
                m.setAccessible(true);
                subs.add(new Sub(subscriber, m, a.tag()));
            }
        }
    }

    public synchronized void unregister(Object subscriber) {
        for (int i = subs.size() - 1; i >= 0; i--) if (subs.get(i).target == subscriber) subs.remove(i);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() { post(event, tag); }
            });
            return;
        }
        List<Sub> snapshot;
        synchronized (this) { snapshot = new ArrayList<>(subs); }
        for (Sub s : snapshot) {
            if (!s.tag.equals(tag) || (event != null && !s.method.getParameterTypes()[0].isInstance(event))) continue;
            synchronized (this) { if (!subs.contains(s)) continue; } // unregistered during this delivery
            try {
                s.method.invoke(s.target, event);
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                throw t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
