/*
 * Builds an HTTP request fluently (headers, URL-encoded parameters, handlers and an optional
 * progress dialog) and runs it on an AsyncTask over HttpURLConnection. In the background,
 * RequestTask.request builds the URL from the ServerConfig base URL and applies the config's
 * connection settings and the stored headers. It writes POST parameters to the body and returns
 * the parsed result, a StatusInfo for any status other than 200, or the caught exception. On the
 * UI thread, onPostExecute dismisses the dialog, routes that object to onSuccess, onStatusError or
 * onError (which fall back to the ServerConfig handlers) and always ends with onFinish. All
 * builder calls belong before the task starts, because the task reads these fields while it runs.
 */
package sollemex.library.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import sollemex.library.R;
import sollemex.library.logging.Logger;
import sollemex.library.ui.drawable.ScaledDrawable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 使用HttpUrlConnection实现的Http请求.
 */
public abstract class HttpRequest<T extends HttpRequest<T>> {
    /**
     * Interned, as is method in the constructor, so the == comparisons in request, configure and
     * toUrl match any "POST" or "GET" string passed in.
     */
    public static final String METHOD_POST = "POST".intern();
    public static final String METHOD_GET = "GET".intern();

    /**
     * Created on the first header call; null means no extra headers.
     */
    protected Map<String, String> headers;
    /**
     * Built by param, e.g. "a=x+y&b=1"; null until the first non-blank value. It is sent in the
     * URL for GET and as the UTF-8 body for POST.
     */
    protected StringBuilder params;

    /**
     * Per-request handlers get the first chance; when one is null, or returns false, the
     * ServerConfig handler runs instead.
     */
    protected ErrorHandler<Throwable> errorHandler;
    protected StatusHandler statusHandler;
    protected FinishListener finishListener;

    /**
     * Set by showProgress and cleared once dismissed, so it is dismissed at most once.
     */
    protected ProgressDialog progressDialog;

    protected final String url;
    protected final String method;
    protected final ServerConfig serverConfig;

    /**
     * Factories without a ServerConfig use ServerConfig.getDefault(), the first config registered.
     * One must be registered beforehand, or the request carries a null config and fails when it
     * runs.
     */
    public static JsonRequest post(String url) {
        return new JsonRequest(url, ServerConfig.getDefault(), METHOD_POST);
    }

    public static JsonRequest get(String url) {
        return new JsonRequest(url, ServerConfig.getDefault(), METHOD_GET);
    }

    public static FileDownloader download(String url) {
        return new FileDownloader(url, ServerConfig.getDefault());
    }

    public static JsonRequest post(String url, ServerConfig serverConfig) {
        return new JsonRequest(url, serverConfig, METHOD_POST);
    }

    public static JsonRequest get(String url, ServerConfig serverConfig) {
        return new JsonRequest(url, serverConfig, METHOD_GET);
    }

    public static FileDownloader download(String url, ServerConfig serverConfig) {
        return new FileDownloader(url, serverConfig);
    }

    public static RequestBatch batch() {
        return new RequestBatch();
    }

    /**
     * Replaces the view's image with the loading animation drawn at 40% size; the animation is
     * started after it is set on the view.
     */
    public static void showLoading(final ImageView view) {
        AnimationDrawable loading = (AnimationDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.loading);
        ScaledDrawable d = new ScaledDrawable();
        d.setDrawable(loading);
        d.setScale(0.4f);
        view.setImageDrawable(d);
        loading.start();
    }

    public static void loadImage(final ImageView view, String url) {
        loadImage(view, url, ServerConfig.getDefault());
    }

    /**
     * Shows the loading animation when the download starts and, on completion, decodes the
     * downloaded file into the view with Drawable.createFromPath.
     */
    public static void loadImage(final ImageView view, String url, ServerConfig serverConfig) {
        download(url, serverConfig)
                .setListener(new DownloadCallback() {
                    @Override
                    public void onStart() {
                        showLoading(view);
                    }

                    @Override
                    public void onComplete(File file) {
                        view.setImageDrawable(Drawable.createFromPath(file.getPath()));
                    }
                }).start();
    }

    /**
     * The dialog appears at once and is dismissed in onPostExecute (for a cached download, in
     * FileDownloader.notifyDownloaded) before any result callback runs.
     */
    public T showProgress(Context context, String msg) {
        progressDialog = ProgressDialog.show(context, null, msg);
        return (T)this;
    }

    /**
     * A repeated key replaces the earlier value; the headers are added to the connection after
     * ServerConfig.configure has run.
     */
    public T header(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
        return (T)this;
    }

    public T param(String key, String value) {
        // Null or blank values are dropped entirely, so the key is not sent at all.
        if (value == null || value.trim().isEmpty()) {
            return (T)this;
        }
        if (params == null) {
            params = new StringBuilder(32);
        } else {
            // The first pair creates the builder with no leading separator; every later pair is
            // prefixed with '&'.
            params.append('&');
        }
        // Only the value is URL-encoded (UTF-8, where a space becomes '+'); the key is appended as
        // given. E.g. param("a", "x y") then param("b", "1") gives "a=x+y&b=1".
        params.append(key).append("=").append(encode(value));
        return (T)this;
    }

    public T addParam(String key, String value) {
        return param(key, value);
    }

    public T setErrorHandler(ErrorHandler<Throwable> errorHandler) {
        this.errorHandler = errorHandler;
        return (T)this;
    }

    public T setExceptionHandler(ErrorHandler<Throwable> errorHandler) {
        return setErrorHandler(errorHandler);
    }

    public T setStatusHandler(StatusHandler statusHandler) {
        this.statusHandler = statusHandler;
        return (T)this;
    }

    public T setFinishListener(FinishListener listener) {
        this.finishListener = listener;
        return (T)this;
    }

    protected HttpRequest(String url, ServerConfig serverConfig, String method) {
        this.url = url;
        // Interned so that method can be compared with METHOD_POST and METHOD_GET by reference.
        this.method = method.intern();
        this.serverConfig = serverConfig;
    }

    /**
     * 创建异步任务
     */
    public abstract AsyncTask<String, Long, Object> createTask();

    public abstract void start();

    public abstract RequestTask<?> startTask();

    public void execute() {
        start();
    }

    /**
     * Non-static inner task, so it reads the enclosing request's headers, params, handlers and
     * dialog. R is the type parse produces and onSuccess receives.
     */
    abstract class RequestTask<R> extends AsyncTask<String, Long, Object> {
        /**
         * Set only when the request throws, and used only for the log line.
         */
        private int elapsedMillis = 0;

        @Override
        protected Object doInBackground(String... v) {
            return request(v);
        }

        protected Object request(String... v) {
            long start = System.currentTimeMillis();
            HttpURLConnection connection = null;
            try {
                URL url = toUrl();
                URI uri = url.toURI();
                connection = (HttpURLConnection) url.openConnection();
                getCookieHandler().get(uri, connection.getRequestProperties());
                configure(connection);
                // For POST, the body is written after connect and before getResponseCode, which
                // sends the request and reads the reply.
                connection.connect();
                // Reference comparison works because both strings are interned; a POST with no
                // params sends no body.
                if (METHOD_POST == method && params != null) {
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(params.toString().getBytes("UTF-8"));
                    }
                }
                int status = connection.getResponseCode();
                // Only 200 counts as success, and only then are response cookies stored; e.g. 201
                // or 404 come back as a StatusInfo.
                if (HttpURLConnection.HTTP_OK == status) {
                    getCookieHandler().put(uri, connection.getHeaderFields());
                    return parse(connection);
                } else {
                    return new StatusInfo(status, connection.getResponseMessage());
                }
            } catch (Exception ex) {
                // The log uses integer division, so 2500 ms is reported as 2 seconds.
                this.elapsedMillis = (int)(System.currentTimeMillis() - start);
                Logger.error("耗时: " + elapsedMillis/1000 + " 秒");
                Logger.error("Failed to " + method + " " + url, ex);
                // The exception is returned rather than thrown, so onPostExecute can report it on
                // the UI thread.
                return ex;
            } finally {
                if (connection != null) {
                    // The connection is closed after parse returns, so parse must read everything
                    // it needs first.
                    connection.disconnect();
                }
            }
        }

        private void addHeaders(HttpURLConnection connection) {
            if (headers != null) {
                for (String key : headers.keySet()) {
                    connection.addRequestProperty(key, headers.get(key));
                }
            }
        }

        /**
         * Applies, in order, the ServerConfig settings, the request's headers, the method-specific
         * flags and, for HTTPS connections only, configureHttps.
         */
        private void configure(final HttpURLConnection connection) throws ProtocolException {
            serverConfig.configure(connection);
            addHeaders(connection);
            connection.setDoInput(true);
            // POST enables output for the body and turns caching off for this connection.
            if (method == METHOD_POST) {
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                connection.setRequestMethod(METHOD_POST);
            } else {
                connection.setDoOutput(false);
                connection.setDefaultUseCaches(true);
                connection.setRequestMethod(METHOD_GET);
            }
            if (connection instanceof HttpsURLConnection) {
                configureHttps((HttpsURLConnection)connection);
            }
        }

        /**
         * Empty hook, called only for HttpsURLConnection; subclasses may override it to adjust TLS
         * settings before the request is sent.
         */
        protected void configureHttps(HttpsURLConnection connection) {
        }

        /**
         * Runs in the background while the connection is still open; its return value becomes the
         * object handed to onSuccess.
         */
        protected abstract R parse(final HttpURLConnection connection)
                throws IOException, IllegalAccessException;

        @Override
        protected void onPostExecute(final Object result) {
            // Dismissed first, so the dialog is gone before any handler shows its own UI.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            try {
                if (result instanceof Throwable) {
                    onError((Throwable) result);
                } else if (result instanceof StatusInfo) {
                    onStatusError((StatusInfo) result);
                } else {
                    // An exception thrown by onSuccess is routed to onError, so the error handlers
                    // also cover failures in the caller's result handling.
                    try {
                        onSuccess((R) result);
                    } catch (Exception ex) {
                        onError(ex);
                    }
                }
            } finally {
                // onFinish runs in every case, even when a handler throws.
                onFinish();
            }
        }

        protected void onError(final Throwable error) {
            Logger.error("Http error:", error);
            // The request's own handler gets the first chance; only if none is set, or it returns
            // false, does the ServerConfig handler run.
            if (errorHandler == null
                    || !errorHandler.handle((Exception)error)) {
                serverConfig.handleError(error);
            }
        }

        protected void onStatusError(final StatusInfo status) {
            Logger.error("Http Status " + status.code + " : " + url);
            if (statusHandler == null || !statusHandler.handle(status.code, status.message)) {
                serverConfig.handleStatus(status.code, status.message);
            }
        }

        /**
         * Calls the request's listener first, then the listener of the ServerConfig shared by all
         * its requests.
         */
        protected void onFinish() {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            serverConfig.notifyFinish();
        }

        protected abstract void onSuccess(R result);
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the wrapped exception is not
     * expected in practice.
     */
    private String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * For GET, params are appended with '?' or, if the url already has a query, with '&':
     * "/list?page=1" plus "q=a" gives "/list?page=1&q=a".
     */
    protected URL toUrl() throws MalformedURLException {
        String fullUrl = url;
        if (method == METHOD_GET && this.params != null) {
            if (url.indexOf('?') >= 0) {
                fullUrl = url + "&" + params;
            } else {
                fullUrl = url + "?" + params;
            }
        }
        // The base URL is prefixed by plain concatenation, so url is a path relative to it.
        return new URL(serverConfig.getBaseUrl() + fullUrl);
    }

    /**
     * Installs a process-wide CookieManager as the default the first time none is set, so all
     * requests share one cookie store.
     */
    public static CookieHandler getCookieHandler() {
        CookieHandler handler = CookieHandler.getDefault();
        if (handler == null) {
            CookieManager manager = new CookieManager();
            CookieHandler.setDefault(manager);
            handler = CookieHandler.getDefault();
        }
        return handler;
    }

    /**
     * Carries a non-200 status code and message from the background thread to onPostExecute, where
     * it is told apart from a parsed result by its type.
     */
    private static class StatusInfo {
        public final int code;
        public final String message;

        public StatusInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
