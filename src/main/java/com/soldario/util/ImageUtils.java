/*
 * Shrinks image files into JPEGs. compressImage decodes the source at a reduced size chosen by
 * calculateInSampleSize against a 480 × 800 target. It turns the bitmap by the EXIF rotation from
 * readExifRotation and writes it with the given quality. compressAsync repeats this on a
 * background thread with falling quality until the file is small enough, then reports the path on
 * the main thread.
 */
package com.soldario.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    interface CompressCallback {
        void onCompressed(String filePath);
    }

    /**
     * Decodes at reduced size, applies the EXIF rotation, then writes a JPEG to targetPath. The
     * target path is returned even if writing failed; a source that does not decode leaves no file
     * there.
     */
    public static final String compressImage(String path, String targetPath, int quality) {
        Bitmap bitmap = decodeSampledBitmap(path);
        int degree = readExifRotation(path);
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }

        File file = new File(targetPath);
        // A target that does not exist gets its parent directories created. An existing one is
        // deleted first, so a failed decode leaves no stale file behind.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
        } else {
            file.delete();
        }
        if (bitmap == null) {
            return file.getPath();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
			/*
			 * 第一个参数：压缩的格式，有png,jpeg等
			 * 第三个参数：压缩的文件从哪里输出,我们传递一个流输出
			 */
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getPath();
    }

    public static final void compressAsync(final String path,final String targetPath, final long maxLen, final CompressCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int quality = 100;
                String filePath = null;
                //循环压缩图片，直到压缩到小于指定最大比特数
                do {
                    // Each pass decodes the original source again, so quality drops by 1 per pass
                    // and the losses do not build up. If the source does not decode, no file is
                    // written, length() returns 0 and the loop ends after one pass.
                    filePath = ImageUtils.compressImage(path, targetPath, quality);
                    quality--;
                } while (new File(filePath).length() > maxLen);
                final String finalFilePath = filePath;
                // The callback always runs on the main thread, whichever thread did the
                // compression.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompressed(finalFilePath);
                    }
                });
            }
        }).start();
    }

    /**
     * 计算inSampleSize、压缩图片
     */
    public static Bitmap decodeSampledBitmap(String imgPath) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first decode reads only the width and height into opts and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opts);

        int reqWidth = 480; // 我们期望的压缩后的宽
        int reqHeight = 800; // 期望的压缩后的的高
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imgPath, opts);
    }

    /**
     *  读取图片旋转角度
     */
    public static final int readExifRotation(String imgPath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imgPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotations are mapped. Mirrored orientations, a missing tag and
            // an unreadable file all give 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        }
        return degree;
    }

    //旋转图片
    public static final Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap != null) {
            Matrix m = new Matrix();

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            m.postRotate(rotate);
            // The filter flag smooths the rotated pixels. A null bitmap is returned unchanged.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, m, true);
        }
        return bitmap;
    }

    //计算压缩比例
    public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        // For a 3000 × 4000 image, heightRatio is round(5.0) = 5 and widthRatio is round(6.25) =
        // 6, so 5 is used. The decoder may round this down to a power of two. If the bounds could
        // not be read, outWidth and outHeight are -1 and the result stays 1.
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }
}
