/*
 * Exercises the tasks tab of MainActivity, where a toggle switches between accepted and launched
 * tasks, each with four state pages in a ViewPager, and tapping a row opens WebViewActivity.
 * Expected rows are fetched from the server with TestSupport.post for the same lawyer, state and
 * first page, and shows polls until the shown list's names equal them in order. shownList finds
 * the visible page fragment whose view sits in the pager, searching both the host fragment's and
 * the tab fragment's child managers. ActivityStack is cleared before each test so activities from
 * an earlier test don't linger.
 */
package com.soldario.fragment;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.LaunchTask;
import com.soldario.entity.Task;
import com.soldario.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import sollemex.library.ui.stack.ActivityStack;
import sollemex.library.ui.view.PullDownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {

    /**
     * The two state arrays line up by index with the tab ids below them, and the loops rely on
     * that pairing.
     */
    static final String[] ACCEPTED = {"EXECUTING", "TO_EVALUATE", "FINISH", "INVALID"};
    static final String[] LAUNCHED = {"NO_RECEIVE", "RECEIVE_ORDER", "EXECUTING", "FINISH"};
    static final int[] ACCEPTED_TABS = {R.id.tab_treatment, R.id.tab_evaluated, R.id.tab_completed, R.id.tab_invalid_order};
    static final int[] LAUNCHED_TABS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};

    @Before
    public void forgetEarlierActivities() {
        ActivityStack.finishAll();
    }

    @Test
    public void toggleShowsAcceptedThenLaunchedThenAcceptedTasksAndATapOpensEachDetailPage() throws Exception {
        MainActivity main = tasksTab();
        shows(main, expected("lawyer-task-list", "EXECUTING"));
        // The footer is the adapter's last item, and its text says there are no more rows.
        assertEquals("没有更多了", footer(shownList(main)).getText().toString());
        // Position 0 is taken by a header, so position 1 is the first task.
        Task task = (Task) shownList(main).getAdapter().getItem(1);
        tapRow(shownList(main), 1);
        // The detail page gets its URL and query string in a bundle under WebViewActivity.TAG.
        Bundle page = shadowOf(main).getNextStartedActivity().getBundleExtra(WebViewActivity.TAG);
        assertEquals("http://www.service.example/lawyer/interface/lawyer-task-info", page.getString("url"));
        assertParams(page.getString("params"), "lawyerId=" + PrefsUtils.getLawyerId(),
                "taskMatchId=" + task.getTaskMatchId(), "taskType=" + task.getTaskType());

        toggle(main, true);
        shows(main, expected("lawyer-launch-task", "NO_RECEIVE"));
        LaunchTask launched = (LaunchTask) shownList(main).getAdapter().getItem(1);
        tapRow(shownList(main), 1);
        page = shadowOf(main).getNextStartedActivity().getBundleExtra(WebViewActivity.TAG);
        assertEquals("https://www.legalservice.example/lawyer/interface/task-detail", page.getString("url"));
        // Launched rows pass only the lawyer id and the task id.
        assertParams(page.getString("params"), "lawyerId=" + PrefsUtils.getLawyerId(), "taskId=" + launched.getTaskId());

        toggle(main, false);
        shows(main, expected("lawyer-task-list", "EXECUTING"));
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        shows(main, expected("lawyer-task-list", "TO_EVALUATE"));
    }

    @Test
    public void eachStatePageListsOnlyThatStatesRows() throws Exception {
        MainActivity main = tasksTab();
        for (int i = 0; i < ACCEPTED.length; i++) {
            main.findViewById(ACCEPTED_TABS[i]).performClick();
            shows(main, expected("lawyer-task-list", ACCEPTED[i]));
        }
        toggle(main, true);
        // Launched tabs are tapped from last to first, so each tap moves to a different page than
        // the one shown.
        for (int i = LAUNCHED.length - 1; i >= 0; i--) {
            main.findViewById(LAUNCHED_TABS[i]).performClick();
            shows(main, expected("lawyer-launch-task", LAUNCHED[i]));
        }
    }

    @Test
    public void tabArgumentsAndSelectTabAndChildOpenTheAskedPage() throws Exception {
        MainActivity main = TestSupport.signIn();
        // From another tab the push sets the new tasks tab's tab/child_tab arguments.
        main.handlePushMessage("TASK_FINISH", "m1", "t1", "CONSULT");
        // TASK_FINISH opens the launched FINISH page, the fourth; the text colour also marks
        // tab_4.
        shows(main, expected("lawyer-launch-task", "FINISH"));
        assertEquals(0xff33aa9d, ((TextView) main.findViewById(R.id.tab_4)).getCurrentTextColor());

        // On the tasks tab it calls selectTabAndChild.
        toggle(main, false);
        shows(main, expected("lawyer-task-list", "EXECUTING"));
        // With the tasks tab already shown, PUBLISH_TASK moves to the launched RECEIVE_ORDER page.
        main.handlePushMessage("PUBLISH_TASK", "m2", "t2", "CONSULT");
        shows(main, expected("lawyer-launch-task", "RECEIVE_ORDER"));
    }

    @Test
    public void aPageWhoseViewIsMadeAgainRedrawsOnceAMinute() throws Exception {
        MainActivity main = tasksTab();
        shows(main, expected("lawyer-task-list", "EXECUTING"));
        // A page whose view was made again redraws its rows exactly once in the minute that
        // follows.
        assertEquals(1, redrawsInAMinuteAfterANewView(main));
        toggle(main, true);
        shows(main, expected("lawyer-launch-task", "NO_RECEIVE"));
        assertEquals(1, redrawsInAMinuteAfterANewView(main));
    }

    /** Detaches and attaches the shown page, so its view is made again, and counts the redraws of its rows over the next minute. */
    private static int redrawsInAMinuteAfterANewView(MainActivity main) {
        Fragment all = main.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        android.support.v4.app.FragmentManager pages = all.getChildFragmentManager().findFragmentById(R.id.content).getChildFragmentManager();
        Fragment page = null;
        for (Fragment f : pages.getFragments()) {
            // Keeps the last fragment that is both marked visible and has a view.
            page = f.getUserVisibleHint() && f.getView() != null ? f : page;
        }
        // commitNow runs each step at once, so detach then attach destroys and rebuilds the view
        // before settle.
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        TestSupport.settle();
        // An array holds the count so the anonymous observer can change it.
        int[] redraws = {0};
        // The observer is registered after settle, so only redraws during the minute are counted.
        shownList(main).getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // idleFor moves the clock on sixty seconds, running any posts timed within it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        return redraws[0];
    }

    public static void shows(MainActivity main, List<String> rows) {
        // equals on lists also compares order, so rows must appear as the server sorts them.
        TestSupport.await(() -> names(shownList(main)).equals(rows));
    }

    public static MainActivity tasksTab() throws Exception {
        MainActivity main = TestSupport.signIn();
        main.findViewById(R.id.main_tab_taskLL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the left (accepted) or right (launched) half of the toggle. */
    public static void toggle(MainActivity main, boolean launched) {
        View v = main.findViewById(R.id.changeTaskIV);
        // Three quarters or one quarter of the width: for a width of 200, x is 150 for launched
        // and 50 for accepted.
        float x = launched ? v.getWidth() * 3 / 4f : v.getWidth() / 4f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 80 ms apart make a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the page the pager shows: the visible page fragment whose view sits in the shown pager. */
    public static ListView shownList(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        Fragment all = main.getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        // null while the tab fragment is missing or not added, which lets await keep polling.
        Fragment host = all == null || !all.isAdded() ? null : all.getChildFragmentManager().findFragmentById(R.id.content);
        if (host == null) {
            return null;
        }
        List<Fragment> pages = new ArrayList<>(host.getChildFragmentManager().getFragments());
        // Page fragments can sit in either child manager, so both are searched.
        pages.addAll(all.getChildFragmentManager().getFragments());
        for (Fragment f : pages) {
            // The parent check leaves out pages whose views are not in the shown pager.
            if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().getParent() == pager) {
                return ((PullDownView) f.getView().findViewById(R.id.pullDownView)).getListView();
            }
        }
        return null;
    }

    /** Row names as the user reads them (task name, or the launched task's description). */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        if (list != null) {
            // Skips the header at 0 and the footer at the end: for a count of 5, rows 1 to 3 are
            // read.
            for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
                View row = list.getAdapter().getView(i, null, list);
                names.add(((TextView) row.findViewById(R.id.content1TV)).getText().toString());
            }
        }
        return names;
    }

    /** Names of the signed-in lawyer's rows in that state, as the stand-in answers them. */
    public static List<String> expected(String path, String state) throws Exception {
        // Only the first page of rows is asked for.
        JSONArray rows = new JSONObject(TestSupport.post("/lawyer/interface/" + path, "lawyerId", PrefsUtils.getLawyerId(),
                "taskState", state, "page", "1")).getJSONArray("rows");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // Launched rows carry taskDescribe and accepted rows only taskName.
            names.add(r.has("taskDescribe") ? r.getString("taskDescribe") : r.getString("taskName"));
        }
        // A state with no rows would make the comparison pass on an empty list, so each state must
        // have at least one.
        assertTrue(state, names.size() > 0);
        return names;
    }

    static TextView footer(ListView list) {
        View wrap = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer view wraps its text; its first child is the label.
        return (TextView) ((android.view.ViewGroup) wrap).getChildAt(0);
    }

    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    public static void assertParams(String params, String... pairs) {
        for (String pair : pairs) {
            // Wrapping in ampersands keeps a pair from matching part of another, so taskId=1 does
            // not match taskId=12.
            assertTrue(params, ("&" + params + "&").contains("&" + pair + "&"));
        }
    }
}
