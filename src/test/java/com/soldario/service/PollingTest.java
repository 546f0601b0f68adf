/*
 * Exercises GetDataService's polling by advancing the main looper's clock one interval at a time
 * and watching what newly created tasks cause. With the home list showing, the list refreshes, the
 * newest task id is stored in prefs, and a new-message broadcast goes out with no notification.
 * After backing out of the app, a notification is posted whose intent leads through
 * WeiXinLoginActivity to MainActivity and the task page. On another tab, the app switches to home
 * and opens the page. Tasks are created through a server endpoint that returns the new task row.
 */
package com.soldario.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import com.soldario.TestSupport;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.app.WeiXinLoginActivity;
import com.soldario.entity.Task;
import com.soldario.fragment.HomeTabTest;
import com.soldario.fragment.MainPageFragment;
import com.soldario.register.NotificeReceiver;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import sollemex.library.ui.view.PullDownView;
import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PollingTest {

    @Before
    public void forgetEarlierActivities() {
        ActivityStack.finishAll();
    }

    @Test
    public void newTasksFoundByPollingRefreshTheShowingHomeList() throws Exception {
        MainActivity main = TestSupport.signIn();
        ListView list = ((PullDownView) main.findViewById(R.id.pullDownView)).getListView();
        // Waits for the first load to fill the list with twelve items, so the refresh checked
        // below is the one caused by the poll.
        TestSupport.await(() -> list.getAdapter().getCount() == 12);
        // Two tasks are created so the broadcast reports 2 and the newer one has to be found.
        newTask();
        String newest = newTask();
        poll();
        // After the refresh the newest task sits at position 1 of the adapter.
        TestSupport.await(() -> newest.equals(((Task) list.getAdapter().getItem(1)).getTaskMatchId()));
        assertEquals(newest, PrefsUtils.getString(PrefsUtils.NEW_TASK_ID_KEY));
        Intent sent = newMessageBroadcast();
        assertEquals("你有2条新任务消息,请及时查看", sent.getStringExtra("content"));
        // While the list is showing, the app only broadcasts and posts no notification.
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void withTheAppClosedANewTaskPostsANotificationThatOpensIt() throws Exception {
        MainActivity main = TestSupport.signIn();
        TestSupport.await(() -> ((PullDownView) main.findViewById(R.id.pullDownView)).getListView().getAdapter().getCount() == 12);
        // Back is pressed twice in a row, which the main activity takes as leaving the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        JSONObject task = newTaskRow();
        poll();
        TestSupport.await(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("你有1条新任务消息,请及时查看", shadowOf(notification).getContentText().toString());

        // getSavedIntent exposes the intent inside the notification's PendingIntent; building the
        // login screen from it replays the tap.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        WeiXinLoginActivity login = Robolectric.buildActivity(WeiXinLoginActivity.class, open).setup().get();
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(reopened.getCurrentFragment() instanceof MainPageFragment);
        assertTaskPage(HomeTabTest.webPage(reopened), task);
    }

    @Test
    public void onAnotherTabANewTaskOpensItsPage() throws Exception {
        MainActivity main = TestSupport.signIn();
        main.findViewById(R.id.main_tab_taskLL).performClick();
        JSONObject task = newTaskRow();
        poll();
        ShadowActivity.IntentForResult[] page = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the page it found for the assertions after
        // the await.
        TestSupport.await(() -> (page[0] = HomeTabTest.webPage(main)) != null);
        assertTrue(main.getCurrentFragment() instanceof MainPageFragment);
        assertTaskPage(page[0], task);
    }

    @Test
    public void aServiceDestroyedWhilePollingPollsNoMore() throws Exception {
        // Registers a new lawyer by phone and SMS code and stores its id, so the service polls for
        // an account with no state from other tests; the number is 13 followed by nine random
        // digits.
        String phone = "13" + (100000000L + (long) (Math.random() * 899999999L));
        TestSupport.post("/lawyer/interface/send-sms", "lawyerPhone", phone);
        PrefsUtils.setLawyerId(new JSONObject(TestSupport.post("/lawyer/interface/regist-lawyer", "lawyerPhone", phone,
                "validcode", TestSupport.smsCode(phone))).getJSONObject("lawyer").getString("lawyerId"));
        org.robolectric.android.controller.ServiceController<GetDataService> service = Robolectric.buildService(GetDataService.class).create();
        ((GetDataService.LocalBinder) service.get().onBind(new Intent())).start();
        service.destroy();
        poll();
        TestSupport.settle();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!NotificeReceiver.NEW_MESSAGE_ACTION.equals(sent.getAction()));
        }
    }

    /**
     * The task page must be opened for result with request code 1, and its params must name the
     * given task's id and type.
     */
    private static void assertTaskPage(ShadowActivity.IntentForResult page, JSONObject task) throws Exception {
        assertEquals(1, page.requestCode);
        Bundle extras = page.intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(extras.getString("url").endsWith("/lawyer/interface/task-info"));
        String params = extras.getString("params");
        assertTrue(params, params.contains("taskMatchId=" + task.getString("taskMatchId"))
                && params.contains("taskType=" + task.getString("taskType")));
    }

    /** One poll interval passes. */
    private static void poll() {
        // idleFor runs every task on the main looper that falls due within those sixty seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    private static Intent newMessageBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (Intent intent : sent) {
            if (NotificeReceiver.NEW_MESSAGE_ACTION.equals(intent.getAction())) {
                return intent;
            }
        }
        // Thrown when no broadcast with the new-message action was sent.
        throw new AssertionError("no new-message broadcast");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String newTask() throws Exception {
        return newTaskRow().getString("taskMatchId");
    }

    private static JSONObject newTaskRow() throws Exception {
        // The server creates a task for this lawyer and answers with a rows array whose first
        // entry is that task.
        return new JSONObject(TestSupport.post("/stand-in/new-task?lawyerId=" + PrefsUtils.getLawyerId()))
                .getJSONArray("rows").getJSONObject(0);
    }
}
