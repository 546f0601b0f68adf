/*
 * Tests PopupActivity, which hosts the fragment named by class in its extras. It is exercised with
 * several app fragments, a ListPopupFragment subclass that pages from the server, and the library
 * WebViewFragment's request headers and back handling. The last test checks OrderListFragment's
 * three-tab indicator and its pager. Every popup is built through the two popup helpers, which
 * check that the intent resolves, run setup and drain the main looper before any assertion.
 */
package com.soldario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import sollemex.library.ui.base.ListPopupFragment;
import sollemex.library.ui.base.PopupActivity;
import sollemex.library.ui.common.WebViewFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PopupActivity hosting each PopupFragment by class name, and OrderListFragment's pager and indicator. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensPopupTest {

    /**
     * Idling after setup runs work posted to the main looper, such as fragment commits, so the
     * hosted fragment's views exist when the helper returns.
     */
    static PopupActivity popup(Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class).putExtras(extras);
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return popup;
    }

    /**
     * The varargs are key/value pairs: ("k", "v") adds one string extra, and an odd count throws
     * ArrayIndexOutOfBoundsException at extras[i + 1].
     */
    static PopupActivity popup(Class<?> fragment, String... extras) {
        Bundle bundle = new Bundle();
        bundle.putString(PopupActivity.FRAGMENT_EXTRA, fragment.getName());
        for (int i = 0; i < extras.length; i += 2) {
            bundle.putString(extras[i], extras[i + 1]);
        }
        return popup(bundle);
    }

    @Test
    public void careerInformationTakesTapsAndBackCloses() {
        PopupActivity popup = popup(CareerInformationFragment.class);
        assertEquals("职业信息", popup.getTitleView().getText().toString());
        // Both taps must be handled without an exception; with no right-button text extra the
        // right button stays invisible.
        popup.findViewById(R.id.sendMsgTV).performClick();
        popup.findViewById(R.id.nextTV).performClick();
        assertEquals(View.INVISIBLE, popup.getRightButton().getVisibility());
        popup.getBackButton().performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void qualificationExaminationTakesTaps() {
        PopupActivity popup = popup(QualificationExaminationFragment.class);
        assertEquals("资质审核", popup.getTitleView().getText().toString());
        popup.findViewById(R.id.importIndividualcaseTv).performClick();
        popup.findViewById(R.id.agreementTV).performClick();
        assertTrue(!popup.isFinishing());
    }

    @Test
    public void detailTaskDialsCustomerService() {
        PopupActivity popup = popup(DetailTaskFragment.class);
        assertEquals("任务详情", popup.getTitleView().getText().toString());
        // The tap opens a dialog; its phone button must start ACTION_DIAL and dismiss the dialog.
        popup.findViewById(R.id.callCustomer).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10000000000", dial.getDataString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void useHelpWithARightButtonAnswersIt() {
        // With RIGHT_BUTTON_TEXT_EXTRA set, the right button finishes the popup with
        // RESULT_RIGHT_BUTTON.
        PopupActivity popup = popup(UseHelpFragment.class, PopupActivity.RIGHT_BUTTON_TEXT_EXTRA, "完成");
        assertEquals("使用帮助", popup.getTitleView().getText().toString());
        popup.getRightButton().performClick();
        assertEquals(PopupActivity.RESULT_RIGHT_BUTTON, shadowOf(popup).getResultCode());
        assertTrue(popup.isFinishing());
    }

    /** A caller's list popup: the lawyer's task matches, one page at a time. */
    public static class TaskMatchesPopup extends ListPopupFragment<Map<String, Object>> {
        static String lawyerId;
        static int clicked = -1;

        public TaskMatchesPopup() {
            super("任务匹配", false, true);
        }

        @Override
        protected void loadPage(int page) {
            // Requests one page of the lawyer's task matches; the base class adds the rows to
            // items.
            fetchPage("/lawyer/interface/task-match-list", page, "lawyerId", lawyerId);
        }

        @Override
        protected View getItemView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView.
            TextView row = new TextView(parent.getContext());
            row.setText(String.valueOf(items.get(position).get("taskName")));
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The test clicks list position 1 and expects 0 here, so the base class removes the
            // header offset before calling this.
            clicked = position;
        }

        int rows() {
            return items.size();
        }
    }

    @Test
    public void listPopupLoadsItsPagesFromTheServer() throws Exception {
        // "13" plus nine digits between 100000000 and 999999998 gives an eleven-digit phone
        // number, so each run registers a new lawyer whose SMS code is read through TestSupport.
        String phone = "13" + (100000000L + (long) (Math.random() * 899999999L));
        TestSupport.post("/lawyer/interface/send-sms", "lawyerPhone", phone);
        TaskMatchesPopup.lawyerId = new JSONObject(TestSupport.post("/lawyer/interface/regist-lawyer", "lawyerPhone", phone,
                "validcode", TestSupport.smsCode(phone))).getJSONObject("lawyer").getString("lawyerId");
        PopupActivity popup = popup(TaskMatchesPopup.class);
        assertEquals("任务匹配", popup.getTitleView().getText().toString());
        TaskMatchesPopup list = (TaskMatchesPopup) popup.getFragment();
        TestSupport.await(() -> list.rows() > 0);
        ListView listView = ((sollemex.library.ui.view.PullDownView) list.getView().findViewById(sollemex.library.R.id.pullDownView)).getListView();
        // A null view is enough because onItemClick only stores the position.
        listView.performItemClick(null, 1, 1);
        assertEquals(0, TaskMatchesPopup.clicked);
        int firstPage = list.rows();
        // Calls onLoadMore directly and passes once the next page adds rows to items.
        list.onLoadMore();
        TestSupport.await(() -> list.rows() > firstPage);
    }

    @Test
    public void webViewPageSendsServerHeadersOnlyToItsServerAndStepsBack() {
        // The trailing pairs become query parameters; the space in "a b" is encoded as "+" in the
        // loaded URL.
        PopupActivity popup = popup(WebViewFragment.createArguments(null, "/lawyer/interface/lawyer-use-help", "使用帮助",
                false, true, "lawyerId", "7", "q", "a b"));
        assertEquals("使用帮助", popup.getTitleView().getText().toString());
        WebView web = popup.findViewById(sollemex.library.R.id.webview);
        String first = "http://www.server.example/lawyer/interface/lawyer-use-help?lawyerId=7&q=a+b";
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        // Navigating to another page on the same server sends the previous URL as Referer together
        // with a Content-Type header.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.server.example/lawyer/interface/pay");
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals(first, headers.get("Referer"));
        assertNotNull(headers.get("Content-Type"));
        // Navigating to a different host still sends a Referer, but no Content-Type.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.other.example/page");
        headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("http://www.server.example/lawyer/interface/pay", headers.get("Referer"));
        assertEquals(null, headers.get("Content-Type"));

        // Back steps through the page history while the WebView can go back, and finishes the
        // popup only once it cannot.
        shadowOf(web).setCanGoBack(true);
        popup.getBackButton().performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        popup.getBackButton().performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void orderListPagerBringsBackAPageScrolledAway() throws Exception {
        TestSupport.signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OrderListFragment orders = new OrderListFragment();
        // commitNow attaches the fragment synchronously, so its view can be queried right away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, orders).commitNow();
        ViewPager pager = orders.getView().findViewById(R.id.order_type_viewpager);
        ViewGroup tabs = orders.getView().findViewById(R.id.order_type_indicator);
        assertEquals(3, tabs.getChildCount());
        assertEquals("待评价", ((TextView) tabs.getChildAt(2).findViewById(R.id.tab_title_textview_order)).getText().toString());
        TestSupport.await(() -> shownPageHasRows(pager));

        // Tapping the third tab and running the scroll frames must leave page 2 in view, at
        // scrollX equal to twice the pager width, with rows loaded.
        tabs.getChildAt(2).performClick();
        settle(pager);
        TestSupport.await(() -> pager.getScrollX() == 2 * pager.getWidth() && shownPageHasRows(pager));
        // Returning to the first tab checks that the page scrolled away from shows rows again.
        tabs.getChildAt(0).performClick();
        settle(pager);
        TestSupport.await(() -> pager.getScrollX() == 0 && shownPageHasRows(pager));
    }

    /** Runs the frames of the pager's smooth scroll (Robolectric draws none). */
    private static void settle(ViewPager pager) {
        // 100 frames of 16 ms advance about 1.6 seconds; computeScroll moves the scroller one step
        // per frame because nothing is drawn.
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The pager's page in view holds a task list with rows. */
    private static boolean shownPageHasRows(ViewPager pager) {
        // The page in view is the child whose left edge equals scrollX and whose width is
        // non-zero. The check returns false while no page is aligned, for example mid-scroll, so
        // the await keeps polling.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX() && page.getWidth() > 0) {
                ListView list = findList(page);
                return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0;
            }
        }
        return false;
    }

    /**
     * A depth-first search: a view that is itself a ListView is returned without an isShown check,
     * while lists found among children are returned only when shown.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null && found.isShown()) {
                    return found;
                }
            }
        }
        return null;
    }
}
