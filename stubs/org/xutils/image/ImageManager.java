// Stand-in for the xUtils3 SDK (what x.image() returns), written for this app: loads a picture from an
// http(s) URL, a file:// URL or a file path on a worker thread and sets it on the ImageView on the main thread.
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageManager {

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The last key bound to each view (main thread only), so an older load does not overwrite a newer one. */
    private final Map<ImageView, String> bound = new WeakHashMap<>();

    public void bind(final ImageView view, final String url, final ImageOptions options) {
        final String key = url + "#" + options.width + "x" + options.height + (options.crop ? "c" : "");
        bound.put(view, key);
        if (options.scaleType != null) {
            view.setScaleType(options.scaleType);
        }
        Bitmap cached = options.useMemCache ? memCache.get(key) : null;
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (options.loadingDrawable != null) {
            view.setImageDrawable(options.loadingDrawable);
        } else if (options.loadingDrawableId != 0) {
            view.setImageResource(options.loadingDrawableId);
        }
        executor.execute(() -> {
            Bitmap bitmap = null;
            try {
                bitmap = decode(url, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (!key.equals(bound.get(view))) {
                    return;
                }
                if (result != null) {
                    if (options.useMemCache) {
                        memCache.put(key, result);
                    }
                    view.setImageBitmap(result);
                } else if (options.failureDrawable != null) {
                    view.setImageDrawable(options.failureDrawable);
                }
            });
        });
    }

    private static Bitmap decode(String url, ImageOptions options) throws Exception {
        InputStream in;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            in = new URL(url).openStream();
        } else {
            in = new FileInputStream(url.startsWith("file://") ? url.substring("file://".length()) : url);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        byte[] data = out.toByteArray();

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = options.config;
        if (options.width > 0 && options.height > 0) {
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= options.width && opts.outHeight / (sample * 2) >= options.height) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (bitmap != null && options.crop && options.width > 0 && options.height > 0) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, options.width, options.height);
        }
        return bitmap;
    }
}
