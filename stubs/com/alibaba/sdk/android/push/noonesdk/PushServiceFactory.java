// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory), written for this app.
// deliver(..) plays the push channel: it sends the app the broadcast the real channel sends (see MessageReceiver).
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;

import org.json.JSONObject;

import java.util.Map;

public class PushServiceFactory {

    private static Context context;
    private static final CloudPushService service = new CloudPushService();

    public static void init(Context context) {
        PushServiceFactory.context = context.getApplicationContext();
    }

    public static CloudPushService getCloudPushService() {
        return service;
    }

    /**
     * Sends a push broadcast to the app that called init: action is one of MessageReceiver.ACTION_*, extraMap the
     * message's own key/values (sent as JSON text). A RECEIVE broadcast sent this way is a notification.
     */
    public static void deliver(String action, String messageId, String title, String summary,
                               Map<String, String> extraMap) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("messageId", messageId);
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        if (extraMap != null) {
            intent.putExtra("extraMap", new JSONObject(extraMap).toString());
        }
        context.sendBroadcast(intent);
    }
}
