/*
 * Opens screens directly by intent instead of by navigation, and first asserts through open that
 * each screen resolves in the manifest. It then drives a little of each: the data-personal screen
 * and the DataPersonalFragment activity, the call-customer dialog of task detail, the person
 * centre's name after sign-in, and the splash pager. On the splash pager's last page the go-home
 * button posts a GoHomeMessage on the bus, finishes the splash and stores the current version
 * code.
 */
package com.soldario.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.fragment.DataPersonalFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sollemex.library.bus.MessageBus;
import sollemex.library.message.GoHomeMessage;
import sollemex.library.prefs.AppVersion;
import sollemex.library.prefs.PrefsStore;
import sollemex.library.ui.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing in the app starts: each opens by its intent (registered in the manifest) and does what its code does. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Setting the class makes the intent explicit, so resolveActivity checks exactly this
        // component.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        // Fails with this message when the activity is not declared, before Robolectric would
        // build it anyway.
        assertNotNull("registered in the manifest", RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        // setup runs create, start, post-create and resume before the activity is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void dataPersonalAndItsTwinOpenAndTheBackTextCloses() {
        DataPersonalActivity screen = open(DataPersonalActivity.class, new Intent());
        screen.findViewById(R.id.backTV).performClick();
        assertTrue(screen.isFinishing());
        // Built through open, whose bound requires an Activity subclass, so DataPersonalFragment
        // is started here as an activity.
        DataPersonalFragment twin = open(DataPersonalFragment.class, new Intent());
        assertNotNull(twin.findViewById(R.id.personalDataPic));
    }

    @Test
    public void detailTaskCallsCustomerServiceThroughItsDialog() {
        DetailTaskActivity screen = open(DetailTaskActivity.class, new Intent());
        screen.findViewById(R.id.callCustomer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message button only dismisses the dialog; no activity is started.
        dialog.findViewById(R.id.btn_msg).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        screen.findViewById(R.id.callCustomer).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog is opened again because the first tap dismissed it, and the latest dialog is
        // the new one.
        dialog.findViewById(R.id.btn_phone).performClick();
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void personCenterShowsTheSignedInLawyer() throws Exception {
        TestSupport.signIn();
        PersonCenterActivity screen = open(PersonCenterActivity.class, new Intent());
        // The name arrives only after the screen's request returns, hence the wait.
        TestSupport.await(() -> "李律师".contentEquals(((TextView) screen.findViewById(R.id.nameTV)).getText()));
    }

    @Test
    public void splashPagesEndWithTheGoHomeButton() {
        List<Object> posted = new ArrayList<>();
        // Each posted message is collected; the subscriber is unregistered in finally so a failed
        // assertion does not leave it on the shared bus for later tests.
        MessageBus.Subscriber subscriber = posted::add;
        MessageBus.getInstance().register(subscriber);
        try {
            int[] pages = {R.drawable.userinfo0, R.drawable.self0, R.drawable.firm_information_0};
            SplashActivity splash = open(SplashActivity.class, new Intent().putExtras(SplashActivity.createArguments(pages)));
            ViewPager pager = splash.findViewById(sollemex.library.R.id.pager_viewpager);
            View goHome = splash.findViewById(sollemex.library.R.id.viewpager_gohome_but);
            // One indicator child per page, three here.
            assertEquals(3, ((ViewGroup) splash.findViewById(sollemex.library.R.id.splash_indicator)).getChildCount());
            assertEquals(View.INVISIBLE, goHome.getVisibility());
            // Index 2 is the last of the three pages, where the go-home button becomes visible.
            pager.setCurrentItem(2);
            TestSupport.await(() -> goHome.getVisibility() == View.VISIBLE);
            goHome.performClick();
            TestSupport.await(() -> !posted.isEmpty());
            assertTrue(posted.get(0) instanceof GoHomeMessage);
            assertTrue(splash.isFinishing());
            // The stored value defaults to 0, so a match with the current version code shows the
            // splash wrote it.
            assertEquals(AppVersion.getCurrentVersionCode(), PrefsStore.getInt(AppVersion.KEY_APP_VERSION, 0));
        } finally {
            MessageBus.getInstance().unregister(subscriber);
        }
    }
}
