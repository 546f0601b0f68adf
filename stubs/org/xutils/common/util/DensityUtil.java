// Stand-in for the xUtils3 SDK (org.xutils.common.util.DensityUtil), written for this app: only the members the app calls.
package org.xutils.common.util;

import android.content.res.Resources;

public final class DensityUtil {

    private DensityUtil() {
    }

    /** dp to pixels with the screen density; usable in static initialisers, before x.Ext.init. */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
