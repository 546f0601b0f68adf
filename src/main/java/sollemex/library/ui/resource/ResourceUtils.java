/*
 * Static helpers that resolve a color or drawable resource id through ResourcesCompat. They use
 * the given context's resources and theme, so theme-dependent resources resolve for that context.
 */
package sollemex.library.ui.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.res.ResourcesCompat;

public class ResourceUtils {
    public static int getColor(@ColorRes int color, Context context){
        return ResourcesCompat.getColor(context.getResources(), color, context.getTheme());
    }

    public static Drawable getDrawable(@DrawableRes int drawable, Context context){
        return ResourcesCompat.getDrawable(context.getResources(), drawable, context.getTheme());
    }
}
