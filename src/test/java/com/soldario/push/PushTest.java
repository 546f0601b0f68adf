/*
 * Simulates a user opening push notifications by passing built extras to
 * PushServiceFactory.deliver with the opened action, then checks where the app goes. Each test
 * signs in, takes an unread message id from the server's message list, and delivers messages of
 * one or more types, idling the main looper after each delivery so the receiver's work runs.
 * Depending on msgType the app marks the message read, switches MainActivity's tab and child
 * fragment, or starts WebViewActivity for a task page. With the main activity finished, it starts
 * WeiXinLoginActivity carrying the message, and that screen reopens MainActivity.
 */
package com.soldario.push;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.TestSupport;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.app.WebViewActivity;
import com.soldario.app.WeiXinLoginActivity;
import com.soldario.fragment.AccepTaskFragment;
import com.soldario.fragment.AlltaskListFragment;
import com.soldario.fragment.HomeTabTest;
import com.soldario.fragment.LaunchTaskFragment;
import com.soldario.fragment.MainPageFragment;
import com.soldario.fragment.MineFragment;
import com.soldario.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void forgetEarlierActivities() {
        // Clears the shared activity stack so each test starts without activities left by earlier
        // tests.
        ActivityStack.finishAll();
    }

    @Test
    public void anOpenedMessageIsMarkedReadAndMsgNoticeOpensTheMessages() throws Exception {
        MainActivity main = TestSupport.signIn();
        String msgId = unreadMessageId();
        deliver("MSG_NOTICE", msgId, null);
        // Marking as read happens on the server, so the state is polled until it reads READED.
        TestSupport.await(() -> "READED".equals(stateOf(msgId)));
        assertTrue(main.getCurrentFragment() instanceof MineFragment);
        // MSG_NOTICE switches to the mine tab and opens the message list as a
        // SingleFragmentActivity tagged TAG_MSG.
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(SingleFragmentActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals(SingleFragmentActivity.TAG_MSG, messages.getIntExtra("tag", 0));
    }

    @Test
    public void eachTaskTypeSwitchesItsTabAndOpensItsPage() throws Exception {
        MainActivity main = TestSupport.signIn();
        String msgId = unreadMessageId();
        // The same message id is reused for every delivery; only the type and task id change.
        deliver("PUBLISH_TASK", msgId, "501");
        assertPage(HomeTabTest.webPage(main), "/choose-lawyer", "501");
        TestSupport.await(() -> taskChild(main) instanceof LaunchTaskFragment);
        // PUBLISH_TASK lands on the launched-task list at tab 1; TASK_FINISH below lands on the
        // same list at tab 3.
        assertEquals(1, taskChild(main).getArguments().getInt(AlltaskListFragment.TAB_KEY));

        deliver("TASK_PAGE", msgId, "502");
        assertPage(HomeTabTest.webPage(main), "/lawyer-task-info", "502");
        TestSupport.await(() -> taskChild(main) instanceof AccepTaskFragment);

        deliver("TASK_FINISH", msgId, "503");
        assertPage(HomeTabTest.webPage(main), "/evaluate-lawyer", "503");
        TestSupport.await(() -> taskChild(main) instanceof LaunchTaskFragment);
        assertEquals(3, taskChild(main).getArguments().getInt(AlltaskListFragment.TAB_KEY));

        deliver("TOP_TASK", msgId, "504");
        // TOP_TASK opens the task page for result with request code 1 and leaves the home tab
        // showing.
        ShadowActivity.IntentForResult page = HomeTabTest.webPage(main);
        assertPage(page, "/task-info", "504");
        assertEquals(1, page.requestCode);
        assertTrue(main.getCurrentFragment() instanceof MainPageFragment);
    }

    @Test
    public void withTheAppClosedTheMessageOpensTheLauncherAndThenItsPage() throws Exception {
        MainActivity main = TestSupport.signIn();
        String msgId = unreadMessageId();
        // With the main activity finished, the opened message is routed through the launcher
        // screen.
        main.finish();
        deliver("TASK_PAGE", msgId, "505");
        Intent launcher = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeiXinLoginActivity.class.getName(), launcher.getComponent().getClassName());
        assertEquals("TASK_PAGE", launcher.getStringExtra("messageType"));
        assertEquals(msgId, launcher.getStringExtra("messageId"));
        // params carries the task id followed by the task type.
        assertArrayEquals(new String[]{"505", "CONSULT"}, launcher.getStringArrayExtra("params"));

        WeiXinLoginActivity login = Robolectric.buildActivity(WeiXinLoginActivity.class, launcher).setup().get();
        // The login screen starts MainActivity only after asynchronous work, so await waits until
        // an intent is queued before MainActivity is built from it.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertPage(HomeTabTest.webPage(reopened), "/lawyer-task-info", "505");
        assertTrue(reopened.getCurrentFragment() instanceof AlltaskListFragment);
    }

    /**
     * Builds the extras of an opened notification; the task id and CONSULT type are added only
     * when a task id is given, as MSG_NOTICE has none. Idling the main looper runs what the
     * receiver posted before the caller asserts.
     */
    private static void deliver(String type, String msgId, String taskMatchId) {
        Map<String, String> extra = new HashMap<>();
        extra.put("msgType", type);
        extra.put("msgId", msgId);
        if (taskMatchId != null) {
            extra.put("taskMatchId", taskMatchId);
            extra.put("taskType", "CONSULT");
        }
        PushServiceFactory.deliver(MessageReceiver.ACTION_OPENED, msgId, "通知", "", extra);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the WebViewActivity bundle: the URL must end in the interface path, and the params
     * must hold the task id, the CONSULT type and the signed-in lawyer's id.
     */
    private static void assertPage(ShadowActivity.IntentForResult page, String path, String taskMatchId) {
        Bundle extras = page.intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(extras.getString("url"), extras.getString("url").endsWith("/lawyer/interface" + path));
        String params = extras.getString("params");
        assertTrue(params, params.contains("taskMatchId=" + taskMatchId) && params.contains("taskType=CONSULT")
                && params.contains("lawyerId=" + PrefsUtils.getLawyerId()));
    }

    /**
     * Valid only while the task tab is current; the cast throws otherwise.
     */
    private static Fragment taskChild(MainActivity main) {
        return ((AlltaskListFragment) main.getCurrentFragment()).getChildFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Page one of the signed-in lawyer's messages as the server returns it.
     */
    private static JSONArray messages() throws Exception {
        return new JSONObject(TestSupport.post("/lawyer/interface/lawyer-message-list",
                "lawyerId", PrefsUtils.getLawyerId(), "page", "1")).getJSONArray("rows");
    }

    /**
     * Returns null when page one has no unread row.
     */
    private static String unreadMessageId() throws Exception {
        JSONArray rows = messages();
        for (int i = 0; i < rows.length(); i++) {
            if ("UNREAD".equals(rows.getJSONObject(i).getString("messageState"))) {
                return rows.getJSONObject(i).getString("msgId");
            }
        }
        return null;
    }

    /**
     * Returns an empty string when the id is not on page one, so an await on the state keeps
     * polling rather than failing.
     */
    private static String stateOf(String msgId) throws Exception {
        JSONArray rows = messages();
        for (int i = 0; i < rows.length(); i++) {
            if (msgId.equals(rows.getJSONObject(i).getString("msgId"))) {
                return rows.getJSONObject(i).getString("messageState");
            }
        }
        return "";
    }
}
