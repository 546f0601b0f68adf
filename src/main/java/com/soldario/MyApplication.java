/*
 * Sets up the process-wide libraries when the app starts, and holds static state that screens
 * share: the signed-in lawyer, an arbitrary session object passed between screens, and an
 * account-bound flag. onCreate runs before any activity, so AppContext, the default ServerConfig,
 * the activity stack, the xUtils library and the push service are ready when UI code first uses
 * them. getLawyer falls back to the copy saved in preferences when the in-memory field is null, as
 * it is after the process was killed and restarted.
 */
package com.soldario;

import android.app.Application;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.entity.Lawyer;
import com.soldario.util.PrefsUtils;

import sollemex.library.http.ServerConfig;
import sollemex.library.prefs.AppVersion;
import sollemex.library.ui.stack.ActivityStack;
import sollemex.library.utils.AppContext;

import java.net.HttpURLConnection;
import java.util.Map;

import org.xutils.x;

/**
 * 应用入口: 初始化库与服务器配置, 保存当前律师和界面间传递的会话对象。
 */
public class MyApplication extends Application {

    /**
     * Cached in memory only; it is null after a process restart until getLawyer reloads it or
     * setLawyer sets it.
     */
    private static Lawyer lawyer;
    private static Object sessionObject;
    private static boolean accountBound;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // Registers the default server only when none is registered yet, so an earlier
        // registration is kept.
        if (ServerConfig.getDefault() == null) {
            ServerConfig.register("default", new AppServerConfig("http://www.server.example"));
        }
        ActivityStack.register(this);
        x.Ext.init(this);
        PushServiceFactory.init(this);
        AppVersion.downloadUrl = "http://www.app-host.example/lawyer/download.html";
    }

    /**
     * 进程重启后内存中的律师为空, 已登录时取登录时保存的律师; 退出登录后不再取。
     */
    public static Lawyer getLawyer() {
        if (lawyer == null && PrefsUtils.getBoolean(PrefsUtils.IS_LOGINED_KEY, false)) {
            // The saved copy is read from the preference key lawyer into a Lawyer; once loaded,
            // later calls return the cached field without touching preferences.
            lawyer = PrefsUtils.loadObject("lawyer", Lawyer.class);
        }
        return lawyer;
    }

    public static void setLawyer(Lawyer lawyer) {
        MyApplication.lawyer = lawyer;
    }

    public static Object getSessionObject() {
        return sessionObject;
    }

    public static void setSessionObject(Object sessionObject) {
        MyApplication.sessionObject = sessionObject;
    }

    public static boolean isAccountBound() {
        return accountBound;
    }

    /**
     * Request settings for the default server: 15 seconds to connect, 30 seconds to read, and
     * form-encoded UTF-8 bodies.
     */
    private static class AppServerConfig extends ServerConfig {

        AppServerConfig(String baseUrl) {
            super(baseUrl);
        }

        @Override
        public void configure(HttpURLConnection connection) {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }

        @Override
        public void addHeaders(Map<String, String> headers) {
            // Puts the same form Content-Type in the header map as configure sets on the
            // connection.
            headers.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
    }
}
