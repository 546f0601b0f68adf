/*
 * Converts dp to pixels by multiplying by the screen density and adding 0.5 before truncating, so
 * 10 dp at density 1.5 gives 15.5 and then 15.
 */
package com.soldario.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp 与像素的换算
 */
public class DimenUtil {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
