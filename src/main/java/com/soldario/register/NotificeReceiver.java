/*
 * Receives two app-internal broadcasts, which its static helpers send. For a new message it
 * refreshes the main page if that fragment is showing; otherwise it parses the extra JSON and
 * hands the task to MainActivity, to a WeiXinLoginActivity on the stack, or posts a system
 * notification whose tap opens the login screen. An old-message broadcast only refreshes the main
 * page when it is showing.
 */
package com.soldario.register;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.WeiXinLoginActivity;
import com.soldario.fragment.MainPageFragment;

import sollemex.library.ui.stack.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificeReceiver extends BroadcastReceiver {

    private static final String TAG = NotificeReceiver.class.getSimpleName();

    /**
     * The icon resource id is also passed as the notification id, so each new notification
     * replaces the previous one.
     */
    private int notificationIcon = R.mipmap.logo3x;

    /**
     * The send helpers put these actions on their intents, and onReceive compares against them, so
     * both sides must use the same strings.
     */
    public static final String NEW_MESSAGE_ACTION = "com.soldario.register.NotificeReceiver.newMessage";
    public static final String OLD_MESSAGE_ACTION = "com.soldario.register.NotificeReceiver.oldMessage";


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "action=" + intent.getAction());
        if (intent.getAction().equals(NEW_MESSAGE_ACTION)) {
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String extraMap = intent.getStringExtra("extraMap");
            MainActivity main = ActivityStack.findBottomActivity(MainActivity.class);
            if (main != null) {
                // While the main page is visible, a refresh replaces any notification or routing.
                if (main.getCurrentFragment() instanceof MainPageFragment) {
                    Log.d(TAG, "main.getCurrFragment()).onRefresh()");
                    ((MainPageFragment) main.getCurrentFragment()).onRefresh();
                } else {
                    // MainActivity is showing another fragment, so the message is routed.
                    routeMessage(context, notificationIcon, title, content,extraMap);
                }
            } else {
                // There is no MainActivity, so routing falls to the login screen or a system
                // notification.
                routeMessage(context, notificationIcon, title, content,extraMap);
            }
        }else if (intent.getAction().equals(OLD_MESSAGE_ACTION)){
            // Old messages only refresh the main page; when it is not showing, nothing happens.
            MainActivity main = ActivityStack.findBottomActivity(MainActivity.class);
            if (main != null) {
                if (main.getCurrentFragment() instanceof MainPageFragment) {
                    ((MainPageFragment) main.getCurrentFragment()).onRefresh();
                }
            }
        }
    }

    /**
     * getActiveNotifications below exists only from API 23, which this annotation acknowledges for
     * lint.
     */
    @TargetApi(23)
    private void routeMessage(Context context, int notificationID, String title, String content,String extraMap) {
        // All three keys are read in one block, so one missing key stops the rest. taskType is
        // assigned in both the try and the catch so it is definitely assigned before use.
        String msgType = "";
        String taskId = "";
        String taskType;

        try {
            JSONObject jsonObj = new JSONObject(extraMap);
            msgType = jsonObj.getString("msgType");
            taskId = jsonObj.getString("taskMatchId");
            taskType = jsonObj.getString("taskType");
        } catch (JSONException e) {
            e.printStackTrace();
            taskType = "";
        }
        MainActivity mainActivity = ActivityStack.findBottomActivity(MainActivity.class);
        if (mainActivity != null) {
            Log.d("pushMessage", "MainActivity");
            // No message id travels with this broadcast, so the task id fills both id arguments.
            mainActivity.handlePushMessage(msgType, taskId, taskId, taskType);
        } else {

            WeiXinLoginActivity weiXinLoginActivity = ActivityStack.findBottomActivity(WeiXinLoginActivity.class);
            if (weiXinLoginActivity != null) {
                Log.d("pushMessage", "WeiXinLoginActivity");
                weiXinLoginActivity.setMessageInfo(msgType, taskId, taskId, taskType);
            } else {
                Log.d("pushMessage", "START");
                Intent intent;
                intent = new Intent(context, WeiXinLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("messageType", msgType);
                // There is no message id here, so "messageId" carries the task id; params is
                // {taskId, taskType} as from the push receiver.
                intent.putExtra("messageId", taskId);
                intent.putExtra("params", new String[]{taskId, taskType});

                // The builder is created without a notification channel id.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.logo3x)
                                .setContentTitle(title)
                                .setContentText(content);

                // Tapping the notification removes it from the status bar.
                builder.setAutoCancel(true);

                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the login
                // screen, so each new message overwrites the extras of earlier ones.
                builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // 遍历当前活动的通知，未做任何处理
                StatusBarNotification[] statusBarNotifications = notificationManager.getActiveNotifications();
                for (StatusBarNotification notification : statusBarNotifications
                        ) {
                }

                // notify with the same id replaces any earlier notification instead of stacking.
                notificationManager.notify(notificationID, builder.build());
            }
        }
    }

    /**
     * Packs the title, content and extra JSON under the keys onReceive reads back, and sends them
     * as an action-only broadcast.
     */
    public final static void sendNewMessageBroadcast(Context ctx, String title, String content, String mapExtra) {
        Log.d(TAG, "sendBroadCaseNewMessage():title=" + title + ",content=" + content + ",action=" + NEW_MESSAGE_ACTION);
        Intent intent = new Intent();
        intent.setAction(NEW_MESSAGE_ACTION);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("extraMap",mapExtra);
        ctx.sendBroadcast(intent);
    }

    /**
     * The old id travels under "oldId", though onReceive only uses the action.
     */
    public final static void sendOldMessageBroadcast(Context ctx, String oldMsg) {
        Log.d(TAG, "sendBroadCaseOldMessage():oldId=" + oldMsg);
        Intent intent = new Intent();
        intent.setAction(OLD_MESSAGE_ACTION);
        intent.putExtra("oldId",oldMsg);
        ctx.sendBroadcast(intent);
    }
}
