/*
 * Uploads a local image file with one HTTP PUT, to a path built from the object id and extension,
 * on a new background thread. The file is streamed in 8 KB chunks with a fixed length taken from
 * the file size, progress is posted to the main thread after every chunk, and then one success or
 * failure callback follows. Any exception, or a response outside 200 to 299, is reported as
 * failure.
 */
package com.soldario.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传图片到图片服务器：以 HTTP PUT 把文件内容存到 static/uploadImg/{id}.{ext}，
 * 在后台线程上传，回调都在主线程执行
 */
public class OssUploader {

    private static final String IMAGE_HOST = "http://images.app.example/";

    public interface UploadCallback {

        void onSuccess();

        void onFailure();

        void onProgress(long currentSize, long totalSize);
    }

    public static void uploadImage(final String objectId, final String ext, final String localPath, final UploadCallback callback) {
        // Created on the calling thread but bound to the main looper, so every callback runs on
        // the UI thread whichever thread calls uploadImage.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File file = new File(localPath);
                    final long total = file.length();
                    HttpURLConnection conn = (HttpURLConnection) new URL(IMAGE_HOST + "static/uploadImg/" + objectId + "." + ext).openConnection();
                    conn.setRequestMethod("PUT");
                    conn.setDoOutput(true);
                    // Fixed-length streaming sends the body without buffering it all in memory,
                    // and requires exactly total bytes to be written.
                    conn.setFixedLengthStreamingMode(total);
                    conn.setRequestProperty("Content-Type", "image/" + ext);
                    InputStream in = new FileInputStream(file);
                    OutputStream out = conn.getOutputStream();
                    byte[] buffer = new byte[8192];
                    long sent = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        sent += len;
                        // Copied into a final local because the posted runnable runs later, when
                        // sent may already have grown.
                        final long current = sent;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(current, total);
                            }
                        });
                    }
                    in.close();
                    out.close();
                    int code = conn.getResponseCode();
                    conn.disconnect();
                    // For example 200 or 201 count as success, while 404 or 500 count as failure.
                    ok = code >= 200 && code < 300;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
