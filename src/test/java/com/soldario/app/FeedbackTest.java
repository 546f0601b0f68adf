/*
 * Checks the feedback screen opened from the Mine tab. The shown service phone must match the
 * load-data response, an empty submit must send no request, and a non-empty submit must send one,
 * empty the field and toast success. Requests is made the process-wide default CookieHandler
 * before each test and restored after. It records the URI path of every request that consults the
 * handler, and the test asks whether any recorded path ends with the feedback endpoint.
 */
package com.soldario.app;

import android.widget.EditText;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.fragment.MineTabTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J16: 意见反馈, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** Notes the paths the app's requests go to (the library asks the shared cookie handler before each). */
    static class Requests extends CookieManager {
        /**
         * A copy-on-write list, because requests can consult the handler on background threads
         * while the test thread iterates the list in sent.
         */
        final List<String> paths = new CopyOnWriteArrayList<>();

        @Override
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws java.io.IOException {
            // The path is recorded before delegating, so the inherited cookie lookup and its
            // result are unchanged.
            paths.add(uri.getPath());
            return super.get(uri, headers);
        }

        /**
         * Matches by suffix, so host and path prefix are ignored: "/a/lawyer-feed-back" matches
         * "/lawyer-feed-back". Returns false when nothing has been recorded yet.
         */
        boolean sent(String path) {
            for (String p : paths) {
                if (p.endsWith(path)) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Requests requests = new Requests();
    private CookieHandler before;

    @Before
    public void watchRequests() {
        // Closes activities left by earlier tests so the Mine tab is opened fresh.
        ActivityStack.finishAll();
        // Kept so stopWatching can put it back; otherwise later tests would keep reporting their
        // requests into this instance.
        before = CookieHandler.getDefault();
        CookieHandler.setDefault(requests);
    }

    @After
    public void stopWatching() {
        CookieHandler.setDefault(before);
    }

    @Test
    public void showsTheServicePhoneSendsNoEmptyTextAndSendsAndEmptiesAText() throws Exception {
        AdaviceBackActivity feedback = MineTabTest.openFromMine(R.id.adviceBackTV, AdaviceBackActivity.class);
        String phone = new JSONObject(TestSupport.post("/lawyer/interface/load-data")).getString("cusServicePhone");
        assertEquals("客服电话:" + phone, ((TextView) feedback.findViewById(R.id.kefuPhoneTV)).getText().toString());

        feedback.findViewById(R.id.sumitTV).performClick();
        // Lets any pending work run first, so the negative check that follows cannot pass only
        // because the request had not started yet.
        TestSupport.settle();
        assertFalse(requests.sent("/lawyer-feed-back"));

        EditText content = (EditText) feedback.findViewById(R.id.contentET);
        content.setText("希望多派些合同审查的任务");
        feedback.findViewById(R.id.sumitTV).performClick();
        // Emptying the field happens after the request returns, so the request and the toast are
        // checked only once this holds.
        TestSupport.await(() -> content.getText().length() == 0);
        assertTrue(requests.sent("/lawyer-feed-back"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
