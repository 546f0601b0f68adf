/*
 * Per-server settings and fallback handling for HttpRequest. Each config holds a base URL
 * prepended to every request path, abstract hooks that configure each connection, and tables of
 * message, exception and status handlers consulted when a request's own handler is absent or
 * declines. Configs live in a static name registry, and the first one registered becomes the
 * default used by HttpRequest's factories. The constructor installs toast-based defaults: a
 * message toast, a server error toast for the 3xx, 4xx and 5xx classes, and a network toast for
 * ConnectException.
 */
package sollemex.library.http;

import android.util.SparseArray;
import android.widget.Toast;

import sollemex.library.utils.AppContext;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class ServerConfig {
	/**
	 * Static registry shared by the whole process, keyed by the name given to register.
	 */
	private static Map<String, ServerConfig> configs = new HashMap<String, ServerConfig>();
	/**
	 * The first config registered; later registrations leave it unchanged.
	 */
	private static ServerConfig defaultConfig;

	protected final String baseUrl;

	protected Map<String, MessageHandler> messageHandlers;
	protected MessageHandler defaultMessageHandler;

	/**
	 * Sorted so that a subclass comes before any of its superclasses, which lets handleError take
	 * the most specific match by scanning in order.
	 */
	protected TreeMap<Class<? extends Throwable>, ErrorHandler<? extends Throwable>> errorHandlers;

	/**
	 * Keys are either exact codes, from setStatusHandler, or a class digit 3, 4 or 5, from
	 * setGlobalStatusHandler.
	 */
	protected SparseArray<StatusHandler> statusHandlers;

	/**
	 * Called by notifyFinish after every request that uses this config.
	 */
	protected FinishListener finishListener;

	public ServerConfig(String baseUrl) {
		this(baseUrl, new ToastMessageHandler());
	}

	public ServerConfig(String baseUrl, MessageHandler defaultMsgHandler) {
		this.baseUrl = baseUrl;
		this.defaultMessageHandler = defaultMsgHandler;
		// 默认错误处理
		final ServerErrorHandler serverErrorHandler = new ServerErrorHandler();

		// Stored under keys 3, 4 and 5, so these cover every code in those classes that has no
		// exact entry.
		setGlobalStatusHandler(300, serverErrorHandler);
		setGlobalStatusHandler(400, serverErrorHandler);
		setGlobalStatusHandler(500, serverErrorHandler);

		registerErrorHandler(new ConnectErrorHandler());
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public abstract void configure(HttpURLConnection connection);

	public abstract void addHeaders(Map<String, String> headers);

	/**
	 * Uses the handler registered for msgType, else the default; returns false when neither
	 * exists.
	 */
	public boolean handleMessage(String msg, String msgType) {
		MessageHandler handler = null;
		if (messageHandlers != null) {
			handler = messageHandlers.get(msgType);
		}
		if (handler == null) {
			handler = defaultMessageHandler;
		}
		return handler == null ? false : handler.handle(msg, msgType);
	}

	public boolean handleError(Throwable e) {
		if (errorHandlers != null) {
			for (Map.Entry<Class<? extends Throwable>, ErrorHandler<? extends Throwable>> entry : errorHandlers
					.entrySet()) {
				// The first entry in sorted order whose class the error is an instance of wins: a
				// ConnectException reaches ConnectErrorHandler before any IOException handler,
				// while a SocketTimeoutException skips it.
				if (entry.getKey().isAssignableFrom(e.getClass())) {
					@SuppressWarnings("unchecked")
					ErrorHandler<Throwable> h = (ErrorHandler<Throwable>) entry
							.getValue();
					h.handle(e);
					// Returns true once a matching handler has run, whatever that handler
					// returned.
					return true;
				}
			}
		}
		return false;
	}

	public boolean handleStatus(int code, String message) {
		if (statusHandlers != null) {
			// Looks up the exact code first, then its class. A 404 with no entry for 404 falls to
			// key 4 and the default ServerErrorHandler, while a 204 finds neither and returns
			// false.
			StatusHandler handler = statusHandlers.get(code);
			if (handler == null) {
				handler = statusHandlers.get(code / 100);
			}
			if (handler != null) {
				handler.handle(code, message);
				return true;
			}
		}
		return false;
	}

	public void notifyFinish() {
		if (this.finishListener != null) {
			this.finishListener.onFinish();
		}
	}

	protected <E extends Throwable> void registerErrorHandler(
            final ErrorHandler<E> handler) {
		if (errorHandlers == null) {
			errorHandlers = new TreeMap<Class<? extends Throwable>, ErrorHandler<? extends Throwable>>(
					new Comparator<Object>() {

						@SuppressWarnings("unchecked")
						@Override
						public int compare(Object lhs, Object rhs) {
							return compareClasses(
									(Class<? extends Throwable>) lhs,
									(Class<? extends Throwable>) rhs);
						}

						public int compareClasses(
                                final Class<? extends Throwable> lhs,
                                final Class<? extends Throwable> rhs) {
							// A superclass sorts after its subclass: compare(IOException,
							// ConnectException) returns 1.
							if (lhs.isAssignableFrom(rhs)) {
								return 1;
							}
							if (rhs.isAssignableFrom(lhs)) {
								return -1;
							}
							// Unrelated classes: the deeper one first, then by name, so none is dropped.
							int d = depth(rhs) - depth(lhs);
							return d != 0 ? d : lhs.getName().compareTo(rhs.getName());
						}

						private int depth(Class<?> cls) {
							int d = 0;
							// Counts the class and each of its superclasses, so Object has depth
							// 1.
							for (; cls != null; cls = cls.getSuperclass()) d++;
							return d;
						}
					});
		}
		// The exception type is taken from the handler class's generic superclass, or else from the
		// ErrorHandler<X> it implements.
		Type type = handler.getClass().getGenericSuperclass();
		for (Type t : handler.getClass().getGenericInterfaces()) {
			if (!(type instanceof ParameterizedType) && t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ErrorHandler.class) type = t;
		}
		// A handler whose class declares no type argument for ErrorHandler is silently not
		// registered.
		if (type instanceof ParameterizedType) {
			@SuppressWarnings("unchecked")
			Class<E> cls = (Class<E>) ((ParameterizedType) type)
					.getActualTypeArguments()[0];
			errorHandlers.put(cls, handler);
		}
	}

	protected void registerMessageHandler(String type, MessageHandler handler) {
		if (messageHandlers == null) {
			messageHandlers = new HashMap<>();
		}
		messageHandlers.put(type, handler);
	}

	public void setStatusHandler(int code, StatusHandler handler) {
		if (statusHandlers == null) {
			statusHandlers = new SparseArray<StatusHandler>();
		}
		// An exact-code entry overrides the class handler for that code only, e.g.
		// setStatusHandler(404, h) leaves other 4xx codes on the global handler.
		statusHandlers.put(code, handler);
	}

	public void setGlobalStatusHandler(int status, StatusHandler handler) {
		// Only these three are accepted; each is stored under its class digit (code / 100).
		if (status != 300 && status != 400 && status != 500) {
			throw new IllegalArgumentException(
					"global status code must be 300,400,500");
		}
		if (statusHandlers == null) {
			statusHandlers = new SparseArray<>();
		}
		statusHandlers.put(status / 100, handler);
	}

	public static void register(String name, ServerConfig config) {
		// Registering an existing name throws; the first successful registration also becomes the
		// default.
		if (configs.put(name, config) != null) {
			throw new RuntimeException("Duplicate register server config: "
					+ name);
		}
		if (defaultConfig == null) {
			defaultConfig = config;
		}
	}

	public static ServerConfig get(String name) {
		return configs.get(name);
	}

	public static ServerConfig getDefault() {
		return defaultConfig;
	}

	/**
	 * Shows the message as a short toast and returns true, marking it as handled.
	 */
	public static class ToastMessageHandler implements MessageHandler {

		public boolean handle(String msg, String msgType) {
			Toast.makeText(AppContext.getContext(), msg,
                    Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	public static class ConnectErrorHandler implements
			ErrorHandler<ConnectException> {

		@Override
		public boolean handle(ConnectException error) {
			Toast.makeText(AppContext.getContext(), "网络不太给力哦",
                    Toast.LENGTH_SHORT).show();
			return true;
		}

	}

	/**
	 * Toasts the status code with its message and reports it as handled.
	 */
	public static class StatusErrorHandler implements StatusHandler {
		@Override
		public boolean handle(int code, String message) {
			Toast.makeText(AppContext.getContext(),
					"Status " + code + " " + message, Toast.LENGTH_SHORT)
					.show();

			return true;
		}
	}

	public static class ServerErrorHandler implements StatusHandler {

		@Override
		public boolean handle(int code, String message) {

			Toast.makeText(
					AppContext.getContext(),
					"服务器连接错误(" + code + ")",
                    Toast.LENGTH_SHORT).show();

			return true;
		}
	}
}
