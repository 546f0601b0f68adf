// Stand-in for the Aliyun push SDK (com.alibaba.sdk.android.push.MessageReceiver), written for this app. It turns
// the push channel's broadcasts (PushServiceFactory.deliver sends them) into the callbacks below.
//
// Actions: ACTION_RECEIVE (a notification or message arrived), ACTION_OPENED (the user tapped a notification),
// ACTION_REMOVED (the user dismissed one). Extras, all optional:
//   "messageId"   String  the message id (ACTION_REMOVED passes it on)
//   "title"       String  notification or message title
//   "summary"     String  notification text, or the message content
//   "extraMap"    String  the message's own key/values as a JSON object text
//   "type"        String  ACTION_RECEIVE only: "message" → onMessage, otherwise a notification
//   "inApp"       boolean ACTION_RECEIVE notification: true when the app in the foreground shows it itself
//                         → onNotificationReceivedInApp, otherwise → onNotification
//   "openType"    int     what a tap does: 1 open the app (default), 2 an activity, 3 a URL, 4 nothing
//                         (ACTION_OPENED with 4 → onNotificationClickedWithNoAction, else onNotificationOpened)
//   "openActivity", "openUrl"  String  the target of openType 2 and 3
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extraMap = intent.getStringExtra("extraMap");
        int openType = intent.getIntExtra("openType", 1);
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if ("message".equals(intent.getStringExtra("type"))) {
                onMessage(context, new CPushMessage(title, summary));
            } else if (intent.getBooleanExtra("inApp", false)) {
                onNotificationReceivedInApp(context, title, summary, toMap(extraMap), openType,
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
            } else {
                onNotification(context, title, summary, toMap(extraMap));
            }
        } else if (ACTION_OPENED.equals(action)) {
            if (openType == 4) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
            } else {
                onNotificationOpened(context, title, summary, extraMap);
            }
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("messageId"));
        }
    }

    private static Map<String, String> toMap(String json) {
        if (json == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, obj.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    public abstract void onMessage(Context context, CPushMessage message);

    public abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    public abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);
}
