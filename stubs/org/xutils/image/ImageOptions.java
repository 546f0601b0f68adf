// Stand-in for the xUtils3 SDK (org.xutils.image.ImageOptions), written for this app: only the setters the app calls.
package org.xutils.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageOptions {

    int width;
    int height;
    boolean crop;
    boolean useMemCache = true;
    Bitmap.Config config = Bitmap.Config.RGB_565;
    ImageView.ScaleType scaleType;
    int loadingDrawableId;
    Drawable loadingDrawable;
    Drawable failureDrawable;

    public static class Builder {

        private final ImageOptions options = new ImageOptions();

        public Builder setSize(int width, int height) {
            options.width = width;
            options.height = height;
            return this;
        }

        public Builder setCrop(boolean crop) {
            options.crop = crop;
            return this;
        }

        public Builder setUseMemCache(boolean useMemCache) {
            options.useMemCache = useMemCache;
            return this;
        }

        public Builder setConfig(Bitmap.Config config) {
            options.config = config;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            options.scaleType = scaleType;
            return this;
        }

        public Builder setLoadingDrawableId(int loadingDrawableId) {
            options.loadingDrawableId = loadingDrawableId;
            return this;
        }

        public Builder setLoadingDrawable(Drawable loadingDrawable) {
            options.loadingDrawable = loadingDrawable;
            return this;
        }

        public Builder setFailureDrawable(Drawable failureDrawable) {
            options.failureDrawable = failureDrawable;
            return this;
        }

        public ImageOptions build() {
            return options;
        }
    }
}
