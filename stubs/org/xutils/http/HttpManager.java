// Stand-in for the xUtils3 SDK (what x.http() returns), written for this app: GET and POST over
// HttpURLConnection on a worker thread, the callback answered on the main thread.
package org.xutils.http;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());

    public void get(RequestParams params, Callback.CommonCallback<String> callback) {
        request("GET", params, callback);
    }

    public void post(RequestParams params, Callback.CommonCallback<String> callback) {
        request("POST", params, callback);
    }

    /**
     * Only params.uri is read here, so a POST goes out with an empty form body and a GET with no
     * added query parameters, unlike xUtils3, which sends the query and body parameters that
     * RequestParams carries.
     */
    private void request(final String method, final RequestParams params, final Callback.CommonCallback<String> callback) {
        executor.execute(() -> {
            String result = null;
            Throwable error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(params.uri).openConnection();
                conn.setRequestMethod(method);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                if ("POST".equals(method)) {
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.getOutputStream().close();
                }
                int code = conn.getResponseCode();
                if (code >= 300) {
                    InputStream err = conn.getErrorStream();
                    error = new HttpException(code, conn.getResponseMessage(), err == null ? null : read(err));
                } else {
                    result = read(conn.getInputStream());
                }
                conn.disconnect();
            } catch (Throwable t) {
                error = t;
            }
            final String res = result;
            final Throwable ex = error;
            main.post(() -> {
                if (ex == null) {
                    callback.onSuccess(res);
                } else {
                    callback.onError(ex, false);
                }
                callback.onFinished();
            });
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
