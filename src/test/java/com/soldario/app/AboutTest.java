/*
 * Tests the About screen reached from the 我的 tab: the shown version, the offer of a newer version
 * from the server's version query, the help page, and logging out. Before each test a
 * FeedbackTest.Requests is made the default CookieHandler, so it sees the path of every request
 * the app's HTTP stack sends, and the previous handler is put back afterwards. The logout test
 * relies on that record to show that task polling runs while signed in and stops after logout. The
 * sign-in screen that logout starts is then built from that same intent.
 */
package com.soldario.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.fragment.MineTabTest;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.CookieHandler;
import java.time.Duration;

import sollemex.library.prefs.AppVersion;
import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: 关于, opened from the 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Gathers request paths through the cookie-handler hook; JUnit builds a new test instance for
     * each method, so each test starts with its own record.
     */
    private final FeedbackTest.Requests requests = new FeedbackTest.Requests();
    private CookieHandler before;

    @Before
    public void watchRequests() {
        // Closes activities left by earlier tests, so ActivityStack.findTopActivity can only find
        // this test's MainActivity.
        ActivityStack.finishAll();
        // The previous handler is kept so stopWatching can restore it; otherwise the recorder
        // would stay installed for later test classes.
        before = CookieHandler.getDefault();
        CookieHandler.setDefault(requests);
    }

    @After
    public void stopWatching() {
        CookieHandler.setDefault(before);
    }

    @Test
    public void showsTheVersionOffersTheNewerOneAndOpensTheHelpPage() throws Exception {
        AboutLvGeActivity about = MineTabTest.openFromMine(R.id.aboutTV, AboutLvGeActivity.class);
        assertEquals("V1.4.0", ((TextView) about.findViewById(R.id.editionTv)).getText().toString());
        // Asks the server for the newest version with the same parameter the app sends, so the
        // dialog text is checked against whatever the server answers rather than a fixed value.
        String newest = new JSONObject(TestSupport.post("/lawyer/interface/select-version-code", "mobileCodeType", "ANDROID"))
                .getString("versionName");

        about.findViewById(R.id.checkUpdateRL).performClick();
        // The update check answers on another thread; await keeps running the main looper until
        // the dialog exists.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前的最新版本是 V" + newest + ", 立即前往应用市场更新?", shadowOf(offer).getMessage().toString());
        assertEquals("V" + newest, ((TextView) about.findViewById(R.id.checkUpdateTv)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posts; the VIEW intent goes through the application
        // context, so it is read from the application's shadow.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(AppVersion.downloadUrl, download.getDataString());

        about.findViewById(R.id.useHelpRL).performClick();
        // Help is opened for a result, so its intent comes from the for-result queue; its settings
        // travel in a bundle stored under WebViewActivity.TAG.
        ShadowActivity.IntentForResult help = shadowOf(about).getNextStartedActivityForResult();
        Bundle extras = help.intent.getBundleExtra(WebViewActivity.TAG);
        assertEquals("使用帮助", extras.getString("title"));
        assertEquals("GET", extras.getString("type"));
        assertTrue(extras.getString("url").endsWith("/lawyer/interface/lawyer-use-help"));
    }

    @Test
    public void logOutEndsTheSessionStopsPollingAndTheStartNoLongerSignsIn() throws Exception {
        AboutLvGeActivity about = MineTabTest.openFromMine(R.id.aboutTV, AboutLvGeActivity.class);
        MainActivity main = (MainActivity) ActivityStack.findTopActivity(MainActivity.class);
        // Drains the requests queued while opening, so the cleared record holds only what the
        // 60-second window sends.
        TestSupport.settle();
        requests.paths.clear();
        // Moves the main looper's clock forward 60 seconds so timer-driven polling fires; the
        // settle after it waits until those requests have answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.settle();
        assertTrue("polling runs while signed in", requests.sent("/task-match-list"));
        assertEquals(PrefsUtils.getLawyerId(), PushServiceFactory.getCloudPushService().getBoundAccount());
        // A non-null session object, so the later assertNull shows that logout cleared it.
        MyApplication.setSessionObject(new Object());

        about.findViewById(R.id.exitLoadTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PushServiceFactory.getCloudPushService().getBoundAccount());
        assertNull(MyApplication.getSessionObject());
        assertNull(MyApplication.getLawyer());
        assertEquals("", PrefsUtils.getString(PrefsUtils.ACCOUNT_KEY));
        assertFalse(PrefsUtils.getBoolean(PrefsUtils.IS_LOGINED_KEY, true));
        assertTrue(main.isFinishing() && about.isFinishing());
        Intent signIn = shadowOf(about).getNextStartedActivity();
        assertEquals(WeiXinLoginActivity.class.getName(), signIn.getComponent().getClassName());

        requests.paths.clear();
        // A window twice as long as the first, so a poller still running would have fired at least
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        TestSupport.settle();
        assertFalse("polling stopped", requests.sent("/task-match-list"));

        // With the account empty and the logged-in flag false, the sign-in screen must neither
        // move on to another activity nor ask for the lawyer's base info.
        WeiXinLoginActivity login = Robolectric.buildActivity(WeiXinLoginActivity.class, signIn).setup().get();
        TestSupport.settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(requests.sent("/lawyer-base-info"));
    }
}
