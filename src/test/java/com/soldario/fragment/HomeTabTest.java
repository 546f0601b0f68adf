/*
 * Robolectric tests drive the home tab of MainActivity after TestSupport.signIn. They cover the
 * task-match list, pull-to-refresh and load-more paging, the bell that switches order status and
 * polling, the customer-service call permission flow, and the state banner driven by push notices.
 * Loads finish asynchronously, so each check that depends on server data waits with
 * TestSupport.await rather than asserting at once. The helpers at the bottom read the list through
 * its PullDownView, skipping header and footer views so data rows count from 0. They also post to
 * the server directly to publish tasks, read the lawyer record, or fetch the newest message for a
 * simulated notification open.
 */
package com.soldario.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.Task;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import sollemex.library.ui.base.BaseActivity;
import sollemex.library.ui.stack.ActivityStack;
import sollemex.library.ui.view.PullDownView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @Before
    public void forgetEarlierActivities() {
        // Clears activities left by earlier tests so signIn starts with no stale MainActivity on
        // the stack.
        ActivityStack.finishAll();
    }

    @Test
    public void homeListsTaskMatchesAndATapOpensTheTaskPageWhoseOkReloads() throws Exception {
        MainActivity main = TestSupport.signIn();
        ListView list = list(main);
        // The first page holds 10 rows; the list fills from the server after sign-in, hence the
        // wait.
        TestSupport.await(() -> rows(list) == 10);
        Task first = row(list, 0);
        // Adapter position 1 is the first data row because the list has one header view; row(list,
        // 0) reaches the same position by adding getHeaderViewsCount.
        View firstRow = list.getAdapter().getView(1, null, list);
        assertEquals(first.getTaskName(), ((TextView) firstRow.findViewById(R.id.contentTV)).getText().toString());
        list.performItemClick(firstRow, 1, 1);
        ShadowActivity.IntentForResult page = webPage(main);
        Bundle extras = page.intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(extras.getString("url").endsWith("/lawyer/interface/task-info"));
        assertEquals("POST", extras.getString("type"));
        String params = extras.getString("params");
        assertTrue(params, params.contains("taskMatchId=" + first.getTaskMatchId())
                && params.contains("taskType=" + first.getTaskType()) && params.contains("lawyerId=" + PrefsUtils.getLawyerId()));

        // The task is published before the OK result is delivered, so the reload that
        // receiveResult triggers must return it as the new first row.
        String published = newTask();
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null);
        TestSupport.await(() -> published.equals(row(list, 0).getTaskMatchId()));
    }

    @Test
    public void pullingDownReloadsPageOneAndLoadMoreStopsAtTotal() throws Exception {
        MainActivity main = TestSupport.signIn();
        ListView list = list(main);
        TestSupport.await(() -> rows(list) == 10);
        String published = newTask();
        // Drags the pull-down view from y 10 to 600, which should reload page one.
        pull(main.findViewById(R.id.pullDownView));
        TestSupport.await(() -> published.equals(row(list, 0).getTaskMatchId()));
        // The refresh restarts at page one, so the count is still 10 even though the server now
        // holds one more task.
        assertEquals(10, rows(list));
        assertEquals("加载更多", footer(list).getText().toString());
        footer(list).performClick();
        // Load more brings the rest: 13 rows is the whole total, and the footer switches to its
        // end-of-list text.
        TestSupport.await(() -> rows(list) == 13);
        assertEquals("没有更多了", footer(list).getText().toString());
        // A further tap once the total is reached must leave the footer text unchanged.
        footer(list).performClick();
        assertEquals("没有更多了", footer(list).getText().toString());
    }

    @Test
    public void bellTurnsOrdersOffAndOnAndPollingWithThem() throws Exception {
        MainActivity main = TestSupport.signIn();
        TestSupport.await(() -> rows(list(main)) == 10);
        // new_task_id is the last task id recorded by polling; it must not change while orders are
        // off.
        String seen = PrefsUtils.getString("new_task_id");
        ImageView bell = main.findViewById(R.id.clickChangeIV);
        bell.performClick();
        // The tap updates the cached lawyer asynchronously; the icon and the server record are
        // checked after that.
        TestSupport.await(() -> "NO_ORDER".equals(MyApplication.getLawyer().getLawyerOrderStatus()));
        assertEquals(R.drawable.xiuxi, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals("NO_ORDER", lawyer().getString("lawyerOrderStatus"));

        String published = newTask();
        // Advancing the main looper past 60 seconds lets any pending poll timer fire while orders
        // are off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        bell.performClick();
        TestSupport.await(() -> "YES_ORDER".equals(MyApplication.getLawyer().getLawyerOrderStatus()));
        assertEquals(R.drawable.qiangdan, shadowOf(bell.getDrawable()).getCreatedFromResId());
        assertEquals("YES_ORDER", lawyer().getString("lawyerOrderStatus"));
        // Requests run one at a time: a poll made while orders were off would have answered before this.
        assertEquals(seen, PrefsUtils.getString("new_task_id"));
        // With orders back on, another 61 seconds of looper time lets a poll record the task
        // published while they were off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.await(() -> published.equals(PrefsUtils.getString("new_task_id")));
    }

    @Test
    public void customerServiceIsDialledOnceThePhonePermissionIsGranted() throws Exception {
        MainActivity main = TestSupport.signIn();
        // Waits until the app marks its initial data as loaded before tapping the call button.
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        main.findViewById(R.id.callTV).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, asked.requestedPermissions);
        // Robolectric records the system permission dialog as a started activity whose action ends
        // in REQUEST_PERMISSIONS; it is consumed here so the next started activity is the dial
        // intent.
        assertTrue(shadowOf(main).getNextStartedActivity().getAction().endsWith("REQUEST_PERMISSIONS"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The grant is applied to the application shadow before the result is delivered, so a
        // permission check made while handling the result sees it as granted.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    @Test
    public void aPermissionResultWithNoRequestPendingIsLeftAlone() throws Exception {
        MainActivity main = TestSupport.signIn();
        main.onRequestPermissionsResult(BaseActivity.REQUESTCODE_PERM_FIRST,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void theRationaleDismissedWithBackEndsTheRequestAndATapAsksAgain() throws Exception {
        MainActivity main = TestSupport.signIn();
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        // With the rationale flag set, a denial shows an explanation dialog instead of ending the
        // request silently.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true);
        main.findViewById(R.id.callTV).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("调用系统拨号权限", ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // cancel() behaves like dismissing the dialog with back.
        rationale.cancel();
        // Runs the cancel handling posted to the main looper so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("应用没有拨号授权，请授权！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.callTV).performClick();
        // A new tap must issue a fresh request object, which shows the cancelled request was
        // cleared.
        assertTrue(shadowOf(main).getLastRequestedPermission() != asked);
    }

    @Test
    public void bannerShowsEachLawyerStateAfterAStateNotice() throws Exception {
        MainActivity main = TestSupport.signIn();
        TextView banner = main.findViewById(R.id.promptTV);
        assertEquals(View.GONE, banner.getVisibility());
        // Each pair is a lawyerState sent to the server and the banner text expected for it; OTHER
        // checks the fallback for a state with no text of its own.
        String[][] states = {{"PENDING_AUDIT", "待审核"}, {"FREEZE", "冻结"}, {"REMOVE", "注销"},
                {"IMPERFECT_INFO", "个人信息待完善"}, {"OTHER", "审核状态异常"}};
        for (String[] state : states) {
            // Sets the lawyer's state on the server first, so the notice that follows makes the
            // app read the new state.
            TestSupport.post("/stand-in/audit?lawyerId=" + PrefsUtils.getLawyerId() + "&lawyerState=" + state[0]);
            stateNotice();
            TestSupport.await(() -> state[1].equals(banner.getText().toString()) && banner.getVisibility() == View.VISIBLE);
        }
        TestSupport.post("/stand-in/audit?lawyerId=" + PrefsUtils.getLawyerId() + "&lawyerState=NORMAL");
        // For NORMAL the task tab is tapped before the notice; the wait then requires
        // MainPageFragment to be current with the state refreshed, and the banner to be hidden.
        main.findViewById(R.id.main_tab_taskLL).performClick();
        stateNotice();
        TestSupport.await(() -> main.getCurrentFragment() instanceof MainPageFragment && "NORMAL".equals(MyApplication.getLawyer().getLawyerState()));
        TestSupport.await(() -> main.findViewById(R.id.promptTV).getVisibility() == View.GONE);
    }

    /**
     * Fetches the newest message from page one of the lawyer's message list and fires
     * ACTION_OPENED for it through PushServiceFactory.deliver with msgType STATE_NOTICE, as if the
     * user opened that notification. getJSONObject(0) throws JSONException when the list is empty.
     */
    private static void stateNotice() throws Exception {
        JSONObject message = new JSONObject(TestSupport.post("/lawyer/interface/lawyer-message-list",
                "lawyerId", PrefsUtils.getLawyerId(), "page", "1")).getJSONArray("rows").getJSONObject(0);
        Map<String, String> extra = new HashMap<>();
        extra.put("msgType", "STATE_NOTICE");
        extra.put("msgId", message.getString("msgId"));
        PushServiceFactory.deliver(MessageReceiver.ACTION_OPENED, message.getString("msgId"), "审核结果", "", extra);
    }

    /** The newest in-app page the activity opened (other starts are passed over). */
    public static ShadowActivity.IntentForResult webPage(Activity activity) {
        // Each call consumes started-for-result entries in queue order: entries before the first
        // WebViewActivity match are discarded, and null is returned once the queue is empty.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (WebViewActivity.class.getName().equals(r.intent.getComponent().getClassName())) {
                return r;
            }
        }
        return null;
    }

    /**
     * Reads the lawyer record from the server, so a test can confirm a status change was stored
     * there and not only in the cached lawyer.
     */
    static JSONObject lawyer() throws Exception {
        return new JSONObject(TestSupport.post("/lawyer/interface/lawyer-base-info", "lawyerId", PrefsUtils.getLawyerId()))
                .getJSONObject("lawyer");
    }

    /**
     * Publishes a task for the signed-in lawyer and returns the taskMatchId of the first row in
     * the response.
     */
    static String newTask() throws Exception {
        return new JSONObject(TestSupport.post("/stand-in/new-task?lawyerId=" + PrefsUtils.getLawyerId()))
                .getJSONArray("rows").getJSONObject(0).getString("taskMatchId");
    }

    static ListView list(MainActivity main) {
        return ((PullDownView) main.findViewById(R.id.pullDownView)).getListView();
    }

    static int rows(ListView list) {
        // Example: 12 adapter items with one header and one footer give 10 data rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static Task row(ListView list, int i) {
        return (Task) list.getAdapter().getItem(i + list.getHeaderViewsCount());
    }

    private static TextView footer(ListView list) {
        // The last adapter position is the footer, a FrameLayout whose first child is the text
        // view holding the load-more text.
        return (TextView) ((FrameLayout) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 100, 300, 600};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // The events share down time and event time t at x 100, moving from y 10 through 100
            // and 300 to 600, a drag of 590 pixels ending in ACTION_UP.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }
}
