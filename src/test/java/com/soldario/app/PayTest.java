/*
 * Tests paying for launched tasks on the Tasks tab, using helpers from WebViewTest and
 * TasksTabTest. On a row in the NO_RECEIVE state the pay button opens the web page for the pay
 * endpoint by POST. When that page's bridge pay call runs without WeChat pay support, the user is
 * told WeChat cannot pay. The pay button shows on NO_RECEIVE rows but is gone on EXECUTING rows.
 * With WeChat reported as able to pay, an order it cannot read yields a parse-error toast. The
 * support level is reset to 0 after each test.
 */
package com.soldario.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.soldario.TestSupport;
import com.soldario.entity.LaunchTask;
import com.soldario.util.WeChatPay;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sollemex.library.ui.stack.ActivityStack;

import static com.soldario.app.WebViewTest.bridge;
import static com.soldario.app.WebViewTest.onBridge;
import static com.soldario.app.WebViewTest.open;
import static com.soldario.fragment.TasksTabTest.assertParams;
import static com.soldario.fragment.TasksTabTest.expected;
import static com.soldario.fragment.TasksTabTest.shownList;
import static com.soldario.fragment.TasksTabTest.shows;
import static com.soldario.fragment.TasksTabTest.tasksTab;
import static com.soldario.fragment.TasksTabTest.toggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void forgetEarlierActivities() {
        ActivityStack.finishAll();
        // Cleared so the toasts read below can only come from this test.
        ShadowToast.reset();
    }

    @After
    public void noWeChatAgain() {
        // Returns WeChat to no pay support so the next test starts from that state.
        WXAPIFactory.setWXAppSupportAPI(0);
        WebViewTest.quitBridge();
    }

    @Test
    public void payOnALaunchedTaskOpensTheWxpayPageWhosePayCallTellsTheUserWeChatCannotPay() throws Exception {
        MainActivity main = tasksTab();
        toggle(main, true);
        shows(main, expected("lawyer-launch-task", "NO_RECEIVE"));
        ListView list = shownList(main);
        // Position 1 is the first task because position 0 is the header.
        LaunchTask task = (LaunchTask) list.getAdapter().getItem(1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.payTV).performClick();
        // Peek leaves the intent queued, so getNextStartedActivity below can still take it to open
        // the page.
        Bundle extras = shadowOf(main).peekNextStartedActivity().getBundleExtra(WebViewActivity.TAG);
        assertEquals("https://www.app-host.example/wxpay/pay", extras.getString("url"));
        assertEquals("POST", extras.getString("type"));
        assertParams(extras.getString("params"), "buyRecordId=" + task.getBuyRecordId(), "device=APP");
        WebViewActivity page = open(shadowOf(main).getNextStartedActivity());

        String html = TestSupport.post("/wxpay/pay", "buyRecordId", task.getBuyRecordId(), "device", "APP");
        // Fetches the same page HTML the screen loads and captures the object literal passed to
        // android.pay(JSON.stringify(...)); the lazy match stops at the first closing brace
        // followed by the two closing parentheses.
        Matcher order = Pattern.compile("android\\.pay\\(JSON\\.stringify\\((\\{.*?\\})\\)\\)").matcher(html);
        assertTrue(html, order.find());
        // The literal is HTML-escaped in the page, so escaped quotes are turned back into JSON
        // quotes.
        String json = order.group(1).replace("&quot;", "\"");
        onBridge(() -> bridge(page).pay(json));
        // The toast may be posted asynchronously, so this waits for it.
        TestSupport.await(() -> "当前微信版本不支持支付功能,请更新微信".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payShowsOnlyOnRowsThatAreToBePaid() throws Exception {
        MainActivity main = tasksTab();
        toggle(main, true);
        shows(main, expected("lawyer-launch-task", "NO_RECEIVE"));
        ListView list = shownList(main);
        View payRow = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, payRow.findViewById(R.id.payTV).getVisibility());
        // The third state tab switches the launched list to EXECUTING tasks.
        main.findViewById(R.id.tab_3).performClick();
        shows(main, expected("lawyer-launch-task", "EXECUTING"));
        ListView executing = shownList(main);
        // Passes the visible pay row as convertView, so the adapter must hide the button
        // explicitly on a recycled row that showed it.
        assertEquals(View.GONE, executing.getAdapter().getView(1, payRow, executing).findViewById(R.id.payTV).getVisibility());
    }

    @Test
    public void aWeChatThatCanPayGivenAnUnreadableOrderTellsTheUser() {
        // Reports WeChat as able to pay, so the failure that follows comes from the order and not
        // from the support check.
        WXAPIFactory.setWXAppSupportAPI(570425345);
        WeChatPay.getInstance().payWithParams("{\"prepay_id\":\"wx1\"}");
        assertEquals("数据解析错误", ShadowToast.getTextOfLatestToast());
    }
}
