// Stand-in for AndroidEventBus's EventBus: delivers post(event, tag) to the registered @Subcriber methods of that tag.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EventBus {
	public static final String DEFAULT_TAG = "default_tag";
	private static final String TAG = "EventBus";

	private static volatile EventBus sDefault;

	/**
	 * Each subscription keeps a strong reference to its subscriber until unregister removes it,
	 * whereas AndroidEventBus holds subscribers through weak references.
	 */
	private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mAsync = Executors.newCachedThreadPool();

	public static EventBus getDefault() {
		if (sDefault == null) {
			synchronized (EventBus.class) {
				if (sDefault == null) {
					sDefault = new EventBus();
				}
			}
		}
		return sDefault;
	}

	/** Subscribes every @Subcriber method with one parameter of the subscriber's class and its superclasses. */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (this) {
			for (Subscription s : mSubscriptions) {
				if (s.subscriber == subscriber) {
					return;
				}
			}
			List<Subscription> found = new ArrayList<Subscription>();
			for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c); c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subcriber annotation = m.getAnnotation(Subcriber.class);
					if (annotation == null || m.getParameterTypes().length != 1 || Modifier.isStatic(m.getModifiers())) {
						continue;
					}
					m.setAccessible(true);
					found.add(new Subscription(subscriber, m, box(m.getParameterTypes()[0]), annotation.tag(),
							annotation.mode()));
				}
			}
			mSubscriptions.addAll(found);
		}
	}

	public void unregister(Object subscriber) {
		synchronized (this) {
			List<Subscription> gone = new ArrayList<Subscription>();
			for (Subscription s : mSubscriptions) {
				if (s.subscriber == subscriber) {
					gone.add(s);
				}
			}
			mSubscriptions.removeAll(gone);
		}
	}

	/** Delivers the event to each method subscribed to the tag whose parameter type accepts it. */
	public void post(Object event, String tag) {
		if (event == null) {
			return;
		}
		for (final Subscription s : mSubscriptions) {
			if (!s.tag.equals(tag) || !s.eventType.isInstance(event)) {
				continue;
			}
			final Object e = event;
			Runnable delivery = new Runnable() {
				@Override
				public void run() {
					if (mSubscriptions.contains(s)) {
						s.invoke(e);
					}
				}
			};
			switch (s.mode) {
			case POST:
				delivery.run();
				break;
			case ASYNC:
				mAsync.execute(delivery);
				break;
			default:
				mMainHandler.post(delivery);
				break;
			}
		}
	}

	private static boolean isSystemClass(Class<?> c) {
		String name = c.getName();
		return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
	}

	private static Class<?> box(Class<?> type) {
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
		return Character.class;
	}

	private static final class Subscription {
		final Object subscriber;
		final Method method;
		final Class<?> eventType;
		final String tag;
		final ThreadMode mode;

		Subscription(Object subscriber, Method method, Class<?> eventType, String tag, ThreadMode mode) {
			this.subscriber = subscriber;
			this.method = method;
			this.eventType = eventType;
			this.tag = tag;
			this.mode = mode;
		}

		void invoke(Object event) {
			try {
				method.invoke(subscriber, event);
			} catch (InvocationTargetException e) {
				// A subscriber method's exception is rethrown here with its cause, so in POST mode
				// it escapes from post and the remaining matching subscriptions are skipped;
				// AndroidEventBus's default handler instead catches such an exception and prints
				// its stack trace.
				throw new RuntimeException("Subscriber " + method + " failed", e.getCause());
			} catch (IllegalAccessException e) {
				Log.e(TAG, "cannot call " + method, e);
			}
		}
	}
}
