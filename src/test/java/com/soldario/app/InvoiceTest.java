/*
 * Tests the invoice screen's two tabs, WAIT_HANDLE at position 0 and HANDLED at position 1,
 * against invoice-claim-list responses fetched directly. Each tab is a pager fragment found by the
 * "android:switcher:<pager id>:<position>" tag and holds a PullDownView. Its list adapter counts a
 * header row and a footer row besides the invoices, and rows, item and footer all rely on that
 * layout. The tests page the waiting tab through its footer and open a handled invoice's detail.
 * They check that an OK result reloads both tabs to their first page, also after the screen is
 * recreated.
 */
package com.soldario.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldario.TestSupport;
import com.soldario.entity.Invoice;
import com.soldario.fragment.MineTabTest;
import com.soldario.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import sollemex.library.ui.stack.ActivityStack;
import sollemex.library.ui.view.PullDownView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: 申请开票, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Before
    public void forgetEarlierActivities() {
        ActivityStack.finishAll();
    }

    @Test
    public void twoTabsListTheirInvoicesPagedATapOpensTheDetailAndAResultReloadsBoth() throws Exception {
        InvoiceActivity invoice = MineTabTest.openFromMine(R.id.invoiceTV, InvoiceActivity.class);
        JSONArray waiting = invoices("WAIT_HANDLE", 1).getJSONArray("data");
        int waitingTotal = invoices("WAIT_HANDLE", 1).getInt("total");
        JSONArray handled = invoices("HANDLED", 1).getJSONArray("data");
        TestSupport.await(() -> rows(invoice, 0) == waiting.length());
        // The load-more step below needs a second page, so the first page must hold fewer rows
        // than the total.
        assertTrue(waitingTotal > waiting.length());
        assertEquals(waiting.getJSONObject(0).getString("taskName"), item(invoice, 0, 0).getTaskName());

        footer(list(invoice, 0)).performClick(); // 加载更多
        // After one load-more the tab holds pages 1 and 2, capped at the total, with the first
        // page's length taken as the page size: total 25 and pages of 10 give 20, total 15 gives
        // 15.
        TestSupport.await(() -> rows(invoice, 0) == Math.min(waitingTotal, 2 * waiting.length()));

        ((TabLayout) invoice.findViewById(R.id.tablayout)).getTabAt(1).select();
        TestSupport.await(() -> rows(invoice, 1) == handled.length());
        assertEquals(handled.getJSONObject(0).getString("taskName"), item(invoice, 1, 0).getTaskName());

        ListView list = list(invoice, 1);
        // Position 1 is the first invoice because position 0 is the header, so the detail must
        // carry handled invoice 0's claim id.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowActivity.IntentForResult detail = shadowOf(invoice).getNextStartedActivityForResult();
        // Request code 1 is the code the second test passes straight to onActivityResult.
        assertEquals(1, detail.requestCode);
        Bundle extras = detail.intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(extras.getString("url").endsWith("/lawyer/interface/invoice-claim-detail"));
        assertTrue(extras.getString("params").contains("invoiceClaimId=" + handled.getJSONObject(0).getString("invoiceClaimId")));

        shadowOf(invoice).receiveResult(detail.intent, Activity.RESULT_OK, null);
        // The waiting tab held more than one page after load-more, so returning to the first
        // page's length shows it reloaded from page 1.
        TestSupport.await(() -> rows(invoice, 0) == waiting.length());
        assertEquals(handled.length(), rows(invoice, 1));
    }

    @Test
    public void recreatedTheScreenKeepsItsTabsAndAResultStillReloadsThem() throws Exception {
        TestSupport.signIn();
        ActivityController<InvoiceActivity> screen = Robolectric.buildActivity(InvoiceActivity.class).setup();
        // Destroys and rebuilds the activity; its tab fragments are found again by tag through the
        // rebuilt activity.
        screen.recreate();
        InvoiceActivity invoice = screen.get();
        JSONArray waiting = invoices("WAIT_HANDLE", 1).getJSONArray("data");
        TestSupport.await(() -> rows(invoice, 0) == waiting.length());
        assertEquals(waiting.getJSONObject(0).getString("taskName"), item(invoice, 0, 0).getTaskName());
        footer(list(invoice, 0)).performClick(); // 加载更多
        TestSupport.await(() -> rows(invoice, 0) > waiting.length());
        // Delivers the detail result directly, with the same request code 1 the detail page is
        // started with.
        invoice.onActivityResult(1, Activity.RESULT_OK, null);
        TestSupport.await(() -> rows(invoice, 0) == waiting.length());
    }

    /**
     * Fetches one page of invoices in the given handle state for the signed-in lawyer; the page
     * number is sent as a string.
     */
    private static JSONObject invoices(String state, int page) throws Exception {
        return new JSONObject(TestSupport.post("/lawyer/interface/invoice-claim-list",
                "lawyerId", PrefsUtils.getLawyerId(), "page", "" + page, "handleState", state));
    }

    private static ListView list(InvoiceActivity invoice, int tab) {
        Fragment page = invoice.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
        // Null while the tab's fragment or its view does not exist yet, for example before the
        // handled tab is first selected.
        return page == null || page.getView() == null ? null : ((PullDownView) page.getView()).getListView();
    }

    /** The invoice rows a tab lists (less its header and footer rows); -1 before the tab exists. */
    private static int rows(InvoiceActivity invoice, int tab) {
        ListView list = list(invoice, tab);
        // An adapter count of 12 gives 10 invoices; the -1 lets the await loops keep waiting until
        // the tab is built.
        return list == null ? -1 : list.getAdapter().getCount() - 2;
    }

    private static Invoice item(InvoiceActivity invoice, int tab, int row) {
        // Adds one to skip the header row, so row 0 is the first invoice.
        return (Invoice) list(invoice, tab).getAdapter().getItem(row + 1);
    }

    private static android.view.View footer(ListView list) {
        // The footer is the adapter's last position, and its first child is the view that loads
        // the next page when clicked.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }
}
