/*
 * Opens the phone's dialer with a number filled in. On Android 6.0 and later it first checks the
 * CALL_PHONE runtime permission, asks for it through the activity's PermissionRequest when needed,
 * and dials or shows a toast based on the answer.
 */
package com.soldario.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import sollemex.library.ui.base.BaseActivity;

/**
 *  获取或操作移动电话信息的工具类
 */
public class PhoneUtils {

    /**
     * 拨打电话
     */
    public static final void callPhone(final BaseActivity activity, final String phone) {
        // Below API 23, permissions are granted at install time, so the dialer opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                BaseActivity.PermissionRequest request = BaseActivity.PermissionRequest.forActivity(activity);
                request.addPermission(Manifest.permission.CALL_PHONE, "调用系统拨号权限");
                request.setCallback(new BaseActivity.PermissionRequest.PermissionCallback() {
                    @Override
                    public void onRequestFinished(BaseActivity.PermissionRequest request) {
                        // Runs after the user answers the request; if any permission is not
                        // granted, only the toast is shown.
                        if (request.allGranted()) {
                            dial(activity, phone);
                        } else {
                            Toast.makeText(activity, "应用没有拨号授权，请授权！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                request.request();
            } else {
                dial(activity, phone);
            }
        } else {
            dial(activity, phone);
        }
    }

    private static final void dial(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call
        // there.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

}
