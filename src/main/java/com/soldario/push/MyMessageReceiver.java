/*
 * Handles Alibaba cloud push callbacks; most of them only log what arrived. When the user opens a
 * notification, the extra JSON is parsed, the message is marked read on the server, and the
 * message type, id and task fields go to MainActivity if it is on the activity stack. Otherwise
 * they go to a WeiXinLoginActivity already on the stack, or a new one is started with them as
 * intent extras.
 */
package com.soldario.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.soldario.app.MainActivity;
import com.soldario.app.WeiXinLoginActivity;

import sollemex.library.http.ActionListener;
import sollemex.library.http.JsonRequest;
import sollemex.library.ui.stack.ActivityStack;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 * <p>
 * 处理推送通知的点击事件
 */
public class MyMessageReceiver extends MessageReceiver {
    // 消息接收部分的LOG_TAG
    public static final String TAG = "receiver";

    /**
     * Arriving notifications are only logged here; no screen or state is changed.
     */
    @Override
    public void onNotification(Context context, String title, String summary,
                               Map<String, String> extraMap) {
        // 收到推送通知
        if (extraMap != null) {
            Set<Map.Entry<String, String>> entrys = extraMap.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                Log.i(TAG, "@Get diy param : Key=" + entry.getKey() + " , Value=" + entry.getValue());
            }
        } else {
            Log.i(TAG, "@收到通知 && 自定义消息为空");
        }
        Log.i(TAG, "收到一条推送通知 ： " + title);
    }

    /**
     * 应用处于前台时通知到达回调
     */
    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.i(TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // The catch also covers a null message, where getTitle throws and the error is logged
        // instead.
        try {
            Log.i(TAG, "收到一条推送消息 ： " + cPushMessage.getTitle());
        } catch (Exception e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * 从通知栏打开通知的扩展处理
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        PushServiceFactory.getCloudPushService();

        Log.i(TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
        // Empty defaults let routing below still run when the JSON is missing or incomplete.
        String msgType = "";
        String msgId = "";
        String taskId = "";
        String taskType = "";

        try {
            // Malformed JSON text throws JSONException, which skips straight to the catch with
            // every field still empty.
            JSONObject jsonObj = new JSONObject(extraMap);
            msgType = jsonObj.getString("msgType");
            msgId = jsonObj.getString("msgId");
            // getString throws if msgType or msgId is absent, so a message is marked read only
            // when both keys exist.
            markMessageRead(msgId);
            // Only these four types carry task fields; for example
            // {"msgType":"TASK_PAGE","msgId":"7","taskMatchId":"3","taskType":"A"} gives taskId
            // "3" and taskType "A", while any other type leaves both empty.
            switch (msgType) {
                case "TOP_TASK":
                case "TASK_PAGE":
                case "PUBLISH_TASK":
                case "TASK_FINISH":
                    taskId = jsonObj.getString("taskMatchId");
                    taskType = jsonObj.getString("taskType");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            taskType = "";
        }
        // MainActivity takes priority; the login screen is used only when the main screen is not
        // on the stack.
        MainActivity mainActivity = ActivityStack.findBottomActivity(MainActivity.class);
        if (mainActivity != null) {
            Log.d("pushMessage", "MainActivity");
            mainActivity.handlePushMessage(msgType, msgId, taskId, taskType);
        } else {

            WeiXinLoginActivity weiXinLoginActivity = ActivityStack.findBottomActivity(WeiXinLoginActivity.class);
            if (weiXinLoginActivity != null) {
                Log.d("pushMessage", "WeiXinLoginActivity");
                weiXinLoginActivity.setMessageInfo(msgType, msgId, taskId, taskType);
            } else {
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                Log.d("pushMessage", "START");
                Intent intent;
                intent = new Intent(context, WeiXinLoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("messageType", msgType);
                intent.putExtra("messageId", msgId);
                // The array order {taskId, taskType} is what the login screen receives as params.
                intent.putExtra("params", new String[]{taskId, taskType});
                context.startActivity(intent);
            }
        }
    }

    /**
     * Sends the read status without waiting; only the success callback is handled, and it just
     * logs the id.
     */
    private void markMessageRead(String msgId) {
        JsonRequest.create("/lawyer/interface/update-message-status")
                .addParam("msgId", msgId)
                .addParam("messageState", "READED")
                .setSuccessListener(new ActionListener() {
                    @Override
                    public void onAction() {
                        Log.d("setMsgRead", "msgId=" + msgId);
                    }
                })
                .start();
    }

    /**
     * 通知删除回调
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
        // Removal is only logged.
        Log.i(TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        // Clicks on notifications without an action are only logged.
        Log.i(TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }
}
