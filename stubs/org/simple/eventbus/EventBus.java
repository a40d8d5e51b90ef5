/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus): a tag-based event bus. post(event, tag)
 * calls, on the main thread, every registered object's @Subscriber methods whose tag equals the given
 * tag and whose single parameter accepts the event (a boxed value reaches a primitive parameter).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {

    private static final EventBus sDefault = new EventBus();

    private final List<Object> mSubscribers = new ArrayList<>();
    private final Map<Class<?>, List<Method>> mMethodCache = new HashMap<>();
    private Handler mMainHandler;

    public static EventBus getDefault() {
        return sDefault;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        synchronized (mSubscribers) {
            if (!mSubscribers.contains(subscriber)) {
                mSubscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (mSubscribers) {
            mSubscribers.remove(subscriber);
        }
    }

    public void post(final Object event, final String tag) {
        // Every subscriber runs on the main thread, and the poster waits only when it is already
        // on the main thread; AndroidEventBus can instead run a subscriber on the posting thread
        // or on a worker thread, as chosen by its ThreadMode.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Object> copy;
        synchronized (mSubscribers) {
            copy = new ArrayList<>(mSubscribers);
        }
        for (Object subscriber : copy) {
            for (Method method : subscriberMethods(subscriber.getClass())) {
                // A subscriber unregistered by an earlier call of this delivery is skipped.
                synchronized (mSubscribers) {
                    if (!mSubscribers.contains(subscriber)) {
                        break;
                    }
                }
                if (!method.getAnnotation(Subscriber.class).tag().equals(tag)) {
                    continue;
                }
                if (event == null || !wrap(method.getParameterTypes()[0]).isInstance(event)) {
                    continue;
                }
                try {
                    method.invoke(subscriber, event);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    if (cause instanceof Error) {
                        throw (Error) cause;
                    }
                    throw new RuntimeException(cause);
                }
            }
        }
    }

    /**
     * The one-parameter @Subscriber methods of the class and its superclasses (framework classes
     * excluded); a method overridden in a subclass is listed once.
     */
    private List<Method> subscriberMethods(Class<?> clazz) {
        synchronized (mMethodCache) {
            List<Method> methods = mMethodCache.get(clazz);
            if (methods != null) {
                return methods;
            }
            methods = new ArrayList<>();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = clazz; c != null && !isFrameworkClass(c.getName()); c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.isBridge() || m.isSynthetic() || m.getParameterTypes().length != 1) {
                        continue;
                    }
                    String key = m.getName() + "(" + m.getParameterTypes()[0].getName() + ")";
                    if (!seen.add(key)) {
                        continue;
                    }
                    if (m.getAnnotation(Subscriber.class) != null) {
                        m.setAccessible(true);
                        methods.add(m);
                    }
                }
            }
            mMethodCache.put(clazz, methods);
            return methods;
        }
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("kotlin.");
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return type;
    }
}
