// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.CloudPushService), written for this app: binds
// this device to an account (kept here) and answers the callbacks on the main thread.
package com.alibaba.sdk.android.push;

import android.os.Handler;
import android.os.Looper;

public class CloudPushService {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String account;

    public void bindAccount(final String account, final CommonCallback callback) {
        this.account = account;
        main.post(() -> callback.onSuccess(account));
    }

    public void unbindAccount(final CommonCallback callback) {
        final String old = account;
        account = null;
        main.post(() -> callback.onSuccess(old));
    }

    /** The account bound now, null when none (for tests). */
    public String getBoundAccount() {
        return account;
    }
}
