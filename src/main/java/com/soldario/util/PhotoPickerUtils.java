/*
 * Shows a bottom popup that lets the user take a photo, pick one from the gallery or cancel, and
 * hands the choice to GalleryFinal. Both sources use the same request code REQUEST_PICK and
 * deliver their result to the activity, cast to GalleryFinal's result callback. The camera path
 * first checks or requests the CAMERA runtime permission on Android 6.0 and later.
 */
package com.soldario.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.finalteam.galleryfinal.GalleryFinal;

import com.soldario.view.PhotoPickPopup;

import sollemex.library.ui.base.BaseActivity;

/**
 * 调用图库获取相册图片工具类
 *
 */

public class PhotoPickerUtils {

    /**
     * Shared by the camera and gallery paths, so the result callback cannot tell them apart by
     * this code.
     */
    public static final int REQUEST_PICK = 1;

    public static final void hidePicker(View v) {
    }

    /**
     * 显示图片获取方式菜单
     *
     * @param v     作为参考的View
     * @param activity 需实现图片返回和错误两个回调的Activity
     */
    public static final void showPhotoPicker(View v, final BaseActivity activity) {
        // activity must also be a GalleryFinal.OnHanlderResultCallback, or the casts below throw ClassCastException.
        final PhotoPickPopup popup = new PhotoPickPopup(activity);
        popup.init(activity);
        // The popup is anchored at the bottom of the window that holds v.
        popup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // 调用相机拍照
        popup.getTakePhotoButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes before any permission dialog or camera screen appears.
                popup.dismiss();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        BaseActivity.PermissionRequest request = BaseActivity.PermissionRequest.forActivity(activity);
                        request.addPermission(Manifest.permission.CAMERA, "调用系统相机权限");
                        request.setCallback(new BaseActivity.PermissionRequest.PermissionCallback() {
                            @Override
                            public void onRequestFinished(BaseActivity.PermissionRequest request) {
                                if (request.allGranted()) {
                                    // Opens the camera only after the user grants CAMERA; a
                                    // refusal shows a toast and the popup stays closed.
                                    GalleryFinal.openCamera(REQUEST_PICK, (GalleryFinal.OnHanlderResultCallback) activity);
                                } else {
                                    Toast.makeText(activity, "应用没有拍照授权，请授权！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        request.request();
                    } else {
                        GalleryFinal.openCamera(REQUEST_PICK, (GalleryFinal.OnHanlderResultCallback) activity);
                    }
                } else {
                    GalleryFinal.openCamera(REQUEST_PICK, (GalleryFinal.OnHanlderResultCallback) activity);
                }


            }
        });

        popup.getPickPhotoButton().setOnClickListener(new View.OnClickListener() {

            /**
             * 调用本地相册获取图片
             */
            @Override
            public void onClick(View v) {
                // The gallery path opens without a permission check and picks a single image.
                GalleryFinal.openGallerySingle(REQUEST_PICK, (GalleryFinal.OnHanlderResultCallback) activity);
                popup.dismiss();
            }
        });
        // 取消选择图片
        popup.getCancelButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }
}
