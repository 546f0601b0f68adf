/*
 * Checks the My Income screen opened from the Mine tab against an account-info response fetched
 * directly for the signed-in lawyer. The three money totals, the row count and the last row's type
 * and amount must match that response. Tapping the used-orders text must then start, for a result,
 * the web page for the lawyer-order endpoint by POST with the lawyer id as its parameters.
 */
package com.soldario.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.fragment.MineTabTest;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J14: 我的收入, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class IncomeTest {

    @Before
    public void forgetEarlierActivities() {
        // Closes activities left by earlier tests so the Mine tab is opened fresh.
        ActivityStack.finishAll();
    }

    @Test
    public void totalsAndRowsAreShownAndTheBillOpensTheOrderPage() throws Exception {
        MyIncomeActivity income = MineTabTest.openFromMine(R.id.myIncomeTV, MyIncomeActivity.class);
        JSONObject server = new JSONObject(TestSupport.post("/lawyer/interface/lawyer-account-info",
                "lawyerId", PrefsUtils.getLawyerId()));
        JSONObject account = server.getJSONObject("account");
        ListView rows = (ListView) income.findViewById(R.id.myListView);
        // The adapter is set only once the screen's own request has returned, so the totals are
        // compared after this wait.
        TestSupport.await(() -> rows.getAdapter() != null);
        assertEquals(account.getString("totalMoney"), text(income, R.id.totalMoneyTV));
        assertEquals(account.getString("freezeMoney"), text(income, R.id.freezeMoneyTV));
        assertEquals(account.getString("balanceMoney"), text(income, R.id.balanceMoneyTV));
        ListAdapter adapter = rows.getAdapter();
        assertEquals(server.getJSONArray("data").length(), adapter.getCount());
        // Renders the last row (index count-1) with a null convertView, so a fresh row view is
        // built from the adapter's data.
        View last = adapter.getView(adapter.getCount() - 1, null, rows);
        JSONObject lastRow = server.getJSONArray("data").getJSONObject(adapter.getCount() - 1);
        assertEquals(lastRow.getString("taskType"), ((TextView) last.findViewById(R.id.leftTV)).getText().toString());
        assertEquals(lastRow.getString("taskMoney"), ((TextView) last.findViewById(R.id.rightTV)).getText().toString());

        income.findViewById(R.id.usedOrderTV).performClick();
        // The page is started for a result, so it is taken from the for-result queue and not from
        // the plain started-activity queue.
        ShadowActivity.IntentForResult page = shadowOf(income).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), page.intent.getComponent().getClassName());
        Bundle extras = page.intent.getBundleExtra(WebViewActivity.TAG);
        assertTrue(extras.getString("url").endsWith("/lawyer/interface/lawyer-order"));
        assertEquals("POST", extras.getString("type"));
        // Parameters travel as one form-encoded string, for example "lawyerId=" followed by the
        // id.
        assertEquals("lawyerId=" + PrefsUtils.getLawyerId(), extras.getString("params"));
    }

    /**
     * Returns the current text of the TextView with this id on the income screen.
     */
    private static String text(MyIncomeActivity income, int id) {
        return ((TextView) income.findViewById(id)).getText().toString();
    }
}
