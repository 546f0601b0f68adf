/*
 * Adapts the gallery library's image-loader interface to xUtils: each display request builds
 * xUtils image options from the bitmap config chosen at construction and binds a local file to the
 * view.
 */
package com.soldario.galleryfinal;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class XUtilsImageLoader implements ImageLoader {

	private Bitmap.Config mImageConfig;

	public XUtilsImageLoader(){
		// RGB_565 stores two bytes per pixel and no alpha, so thumbnails take half the memory of
		// ARGB_8888.
		this(Bitmap.Config.RGB_565);
	}

	public XUtilsImageLoader(Bitmap.Config config){
		mImageConfig = config;
	}

	@Override
	public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width,
			int height) {
		// The default drawable serves as both placeholder and error image, and images are cropped
		// to width by height.
		ImageOptions options = new ImageOptions.Builder()
				.setLoadingDrawable(defaultDrawable)
				.setFailureDrawable(defaultDrawable)
				.setConfig(mImageConfig)
				.setSize(width, height)
				.setCrop(true)
				.setUseMemCache(false)
				.build();
		x.image().bind(imageView, "file://" + path, options);
	}

	@Override
	public void clearMemoryCache() {

	}
}
