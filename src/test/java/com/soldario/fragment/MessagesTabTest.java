/*
 * Tests the messages tab in two ways. Through the app: after sign-in, the tab shows an unread
 * badge of 2 and four messages, and tapping the first marks it read on the server, lowers the
 * badge and greys its row. Directly through AccountMessageAdapter: a recycled row from a read or
 * removed message is restored to unread styling and visibility.
 */
package com.soldario.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.adapter.AccountMessageAdapter;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sollemex.library.ui.stack.ActivityStack;
import sollemex.library.ui.view.PullDownView;

import static org.junit.Assert.assertEquals;

/** J9: the 消息 tab after sign-in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabTest {

    @Before
    public void forgetEarlierActivities() {
        // Clears activities left by earlier tests so signIn builds a fresh MainActivity.
        ActivityStack.finishAll();
    }

    @Test
    public void messagesAreListedAndATapMarksOneReadOnTheServerTheRowAndTheBadge() throws Exception {
        MainActivity main = TestSupport.signIn();
        main.findViewById(R.id.main_tab_accountLL).performClick();
        TextView badge = (TextView) main.findViewById(R.id.textNumTV);
        // The badge count arrives from the server asynchronously, so the test waits for it.
        TestSupport.await(() -> badge.getVisibility() == View.VISIBLE && "2".equals(badge.getText().toString()));
        ListView list = ((PullDownView) main.findViewById(R.id.pullDownView)).getListView();
        assertEquals(4, list.getAdapter().getCount() - 2); // less the header and footer rows
        // Position 1 is the first message, after the header row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.accountTitleTv)).getCurrentTextColor());

        list.performItemClick(row, 1, 1);
        // Marking the message read lowers the badge from 2 to 1.
        TestSupport.await(() -> "1".equals(badge.getText().toString()));
        JSONObject first = new JSONObject(TestSupport.post("/lawyer/interface/lawyer-message-list",
                "lawyerId", PrefsUtils.getLawyerId(), "page", "1")).getJSONArray("rows").getJSONObject(0);
        assertEquals("READED", first.getString("messageState"));
        // Passes the old row as convertView so the adapter re-renders it with the message's
        // updated state.
        row = list.getAdapter().getView(1, row, list);
        assertEquals(Color.GRAY, ((TextView) row.findViewById(R.id.accountTitleTv)).getCurrentTextColor());
    }

    @Test
    public void aReusedRowShowsAnUnreadMessageAsUnread() {
        List<Map<String, Object>> messages = new ArrayList<>();
        // Three messages that differ only in messageState, rendered in that order.
        for (String state : new String[]{"READED", "REMOVED", "UNREAD"}) {
            Map<String, Object> message = new HashMap<>();
            message.put("msgTitle", "标题");
            message.put("receiveTime", "60000");
            message.put("msgContent", "内容");
            message.put("messageState", state);
            messages.add(message);
        }
        AccountMessageAdapter adapter = new AccountMessageAdapter(RuntimeEnvironment.getApplication(), messages);
        // Row 0 is READED and comes out greyed; row 1 is REMOVED and comes out hidden.
        View greyed = adapter.getView(0, null, null);
        View hidden = adapter.getView(1, null, null);
        assertEquals(View.GONE, hidden.getVisibility());

        // Rendering the UNREAD message into the greyed view must reset both title and content to
        // black, and rendering it into the hidden view must make the row visible again.
        greyed = adapter.getView(2, greyed, null);
        assertEquals(Color.BLACK, ((TextView) greyed.findViewById(R.id.accountTitleTv)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) greyed.findViewById(R.id.accountContextTv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, adapter.getView(2, hidden, null).getVisibility());
    }
}
