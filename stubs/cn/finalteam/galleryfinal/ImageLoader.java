// Stand-in for the GalleryFinal SDK (cn.finalteam.galleryfinal.ImageLoader), written for this app: the picture
// loader interface an app hands to GalleryFinal (the app's XUtilsImageLoader implements it).
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}
