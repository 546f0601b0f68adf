/*
 * Tracks the installed app version against versions kept in PrefsStore and decides whether a newer
 * one exists. Each getter loads its value once, from the package manager or PrefsStore, into a
 * boxed static field and returns that field afterwards. saveLastVersion refreshes the cached
 * last-version fields and the store together. checkUpdate asks the server only when forced or when
 * more than CHECK_INTERVAL_MS has passed since the stored check time, and otherwise answers from
 * the cached values.
 */
package sollemex.library.prefs;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import sollemex.library.http.ActionListener;
import sollemex.library.http.FinishListener;
import sollemex.library.http.HttpRequest;
import sollemex.library.utils.AppContext;

public class AppVersion {
    /**
     * 用户机器当前的app版本号
     */
    public static final String KEY_APP_VERSION = "app_version";

    /**
     * 缓存之前检查到最新的app版本号
     */
    public static final String KEY_LAST_VERSION_CODE = "last_version_code";

    /**
     * 缓存之前检查到最新的app版本名
     */
    public static final String KEY_LAST_VERSION_NAME = "last_version_name";

    /**
     * 上次检查最新版本的时间戳。单位：毫秒
     */
    public static final String KEY_LAST_CHECK_TIME = "last_check_time";

    /**
     * 检查最新版本的间隔时间
     */
    public static long CHECK_INTERVAL_MS = 1000 * 60 * 60 * 24;

    /**
     * 获取最新app版本号的http路径。
     */
    public static String VERSION_URL_PATH = "/interface/main/getAppVersion";

    /**
     * app最新版本的下载路径。
     */
    public static String downloadUrl;

    /**
     * Boxed so that null means "not loaded yet"; each getter fills its field on first call and
     * returns it from then on.
     */
    private static Integer currentVersionCode;
    private static String currentVersionName;
    private static Integer savedVersionCode;
    private static Integer lastVersionCode;
    private static Long lastCheckTime;
    private static String lastVersionName;

    public static int getCurrentVersionCode() {
        if (currentVersionCode == null) {
            try {
                // Reads versionCode of this app's own package; once set, the package manager is
                // not asked again.
                currentVersionCode = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
        return currentVersionCode;
    }

    public static String getCurrentVersionName() {
        if (currentVersionName == null) {
            try {
                currentVersionName = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
            }
        }
        return currentVersionName;
    }

    public static int getSavedVersionCode() {
        if (savedVersionCode == null) {
            // 0 is the default for an absent key and is treated as nothing saved: a first launch
            // of version 7 reads 0, stores 7 and returns 7.
            savedVersionCode = PrefsStore.getInt(KEY_APP_VERSION, 0);
            if (savedVersionCode == 0) {
                savedVersionCode = getCurrentVersionCode();
                PrefsStore.putInt(KEY_APP_VERSION, savedVersionCode);
            }
        }
        return savedVersionCode;
    }

    public static void saveCurrentVersion() {
        // Overwrites the stored app_version with the installed code; SplashActivity calls this
        // from its go-home button.
        PrefsStore.putInt(KEY_APP_VERSION, getCurrentVersionCode());
    }

    public static int getLastVersionCode() {
        if (lastVersionCode == null) {
            // 0 until a check has stored a result, which makes checkUpdate report no update.
            lastVersionCode = PrefsStore.getInt(KEY_LAST_VERSION_CODE, 0);
        }
        return lastVersionCode;
    }

    public static String getLastVersionName() {
        if (lastVersionName == null) {
            lastVersionName = PrefsStore.getString(KEY_LAST_VERSION_NAME, "");
        }
        return lastVersionName;
    }

    public static long getLastCheckTime() {
        if (lastCheckTime == null) {
            // 0 when never checked, so the first non-forced checkUpdate exceeds the interval and
            // queries the server.
            lastCheckTime = PrefsStore.getLong(KEY_LAST_CHECK_TIME, 0L);
        }
        return lastCheckTime;
    }

    /**
     * The cached code, name and check time are refreshed with the stored values.
     */
    private static void saveLastVersion(final int versionCode, final String versionName) {
        // Memory fields are set first, and the same timestamp goes to the store, so cache and
        // store agree.
        lastVersionCode = versionCode;
        lastVersionName = versionName;
        lastCheckTime = System.currentTimeMillis();
        PrefsStore.putInt(KEY_LAST_VERSION_CODE, versionCode);
        PrefsStore.putString(KEY_LAST_VERSION_NAME, versionName);
        PrefsStore.putLong(KEY_LAST_CHECK_TIME, lastCheckTime);
    }

    /**
     * 检查更新。先检测是否已经超过最短时间间隔，
     * 满足检测条件则请求http服务器获取最新版本，缓存后通知callback。
     * 否则直接使用缓存信息构建数据通知callback。
     * @param forcePolicy 为true时不检查间隔，直接请求服务器
     * @param callback 检测结果回调
     */
    public static void checkUpdate(boolean forcePolicy, final Callback2<Boolean> callback) {
        boolean needUpdate = forcePolicy;
        if(!forcePolicy) {
            long lastCheckTime = getLastCheckTime();
            long current = System.currentTimeMillis();
            // Strictly greater: with the one-day interval of 86,400,000 ms, a check exactly one
            // day later still uses the cache.
            if(current - lastCheckTime > CHECK_INTERVAL_MS) {
                needUpdate = true;
            }
        }
        if(needUpdate) {
            // The callback runs from the finish listener, so it fires only after the request ends,
            // not when this method returns.
            HttpRequest.post(VERSION_URL_PATH)
                    .param("deviceType", "ANDROID")
                    .setActionListener(new ActionListener() {
                        int versionCode;
                        String versionName;

                        @Override
                        public void onAction() {
                            // Persists the listener's versionCode and versionName and stamps now
                            // as the last check, so non-forced checks within the next interval
                            // skip the request.
                            saveLastVersion(versionCode, versionName);
                        }

                    })
                    .setFinishListener(new FinishListener() {
                        @Override
                        public void onFinish() {
                            // Installed 12 against a last known 15 gives true; a last known code
                            // of 0 gives false.
                            callback.onResult(getCurrentVersionCode() < getLastVersionCode());
                        }
                    })
                    .execute();
        }else{
            // Answers synchronously, without touching the network.
            callback.onResult(getCurrentVersionCode() < getLastVersionCode());
        }
    }

    /**
     * 打开下载页面
     */
    public static void openDownloadPage(){
        // downloadUrl has no default and must be assigned before this call, or a
        // NullPointerException is thrown.
        if(downloadUrl == null){
            throw new NullPointerException("Please init the PATH_DOWNLOAD_APP in Application onCreate");
        }
        Intent i = new Intent();
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(downloadUrl));
        AppContext.getContext().startActivity(i);
    }


}
