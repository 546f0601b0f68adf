// Stand-in for the GalleryFinal SDK (cn.finalteam.galleryfinal.GalleryFinal), written for this app. It stands in
// for the device's camera and gallery: openGallerySingle answers the newest picture in the public Pictures
// directory, openCamera writes a new small JPEG there and answers it; both answer on the main thread.
package cn.finalteam.galleryfinal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class GalleryFinal {

    public interface OnHanlderResultCallback {
        void onHanlderSuccess(int reqeustCode, List<PhotoInfo> resultList);

        void onHanlderFailure(int requestCode, String errorMsg);
    }

    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Takes a picture: writes a new JPEG into the Pictures directory and answers its path. */
    public static void openCamera(final int requestCode, final OnHanlderResultCallback callback) {
        new Thread(() -> {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.rgb(70, 130, 180));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(32);
            canvas.drawText(new Date().toString(), 20, 240, paint);
            try {
                dir.mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                answer(requestCode, callback, file, null);
            } catch (Exception e) {
                answer(requestCode, callback, null, "拍照失败：" + e.getMessage());
            }
        }).start();
    }

    /** Picks one picture: the newest image file in the Pictures directory. */
    public static void openGallerySingle(final int requestCode, final OnHanlderResultCallback callback) {
        new Thread(() -> {
            File newest = null;
            File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isFile() && f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")
                            && (newest == null || f.lastModified() > newest.lastModified())) {
                        newest = f;
                    }
                }
            }
            answer(requestCode, callback, newest, "相册中没有图片");
        }).start();
    }

    private static void answer(final int requestCode, final OnHanlderResultCallback callback, final File file, final String errorMsg) {
        main.post(() -> {
            if (file != null) {
                PhotoInfo info = new PhotoInfo();
                info.setPhotoPath(file.getAbsolutePath());
                callback.onHanlderSuccess(requestCode, Collections.singletonList(info));
            } else {
                callback.onHanlderFailure(requestCode, errorMsg);
            }
        });
    }
}
