// Stand-in for the xUtils3 SDK (org.xutils.x), written for this app: only the members the app calls.
package org.xutils;

import android.app.Application;

import org.xutils.http.HttpManager;
import org.xutils.image.ImageManager;

public final class x {

    private static Application app;
    private static final HttpManager http = new HttpManager();
    private static final ImageManager image = new ImageManager();

    private x() {
    }

    public static Application app() {
        return app;
    }

    public static HttpManager http() {
        return http;
    }

    public static ImageManager image() {
        return image;
    }

    public static class Ext {
        public static void init(Application app) {
            x.app = app;
        }
    }
}
