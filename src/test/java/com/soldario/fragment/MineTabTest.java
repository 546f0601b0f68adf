/*
 * Tests the entries of the 我的 tab: each entry tap must start its expected activity class, and that
 * class must be declared so the intent resolves. openFromMine is a public helper that reaches a
 * screen through the same tap path and builds that screen from the intent the tap produced.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soldario.TestSupport;
import com.soldario.app.AboutLvGeActivity;
import com.soldario.app.AdaviceBackActivity;
import com.soldario.app.InvoiceActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.MyIncomeActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** J13: the 我的 tab's entries, after sign-in from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Before
    public void forgetEarlierActivities() {
        ActivityStack.finishAll();
    }

    /** Signs in, taps 我的 and then the entry, and opens the screen the tap starts (of that class). */
    public static <T extends Activity> T openFromMine(int entryId, Class<T> screen) throws Exception {
        // Signs in again on each call, so the screen is reached from a fresh MainActivity.
        MainActivity main = TestSupport.signIn();
        main.findViewById(R.id.main_tab_personcenterLL).performClick();
        // The tab's views appear only after the fragment switch runs, so the helper waits until
        // the entry exists.
        TestSupport.await(() -> main.findViewById(entryId) != null);
        main.findViewById(entryId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Building the screen from the started intent passes on the extras the entry put on it.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    @Test
    public void eachEntryOpensItsRegisteredScreen() throws Exception {
        MainActivity main = TestSupport.signIn();
        main.findViewById(R.id.main_tab_personcenterLL).performClick();
        // Runs the pending tab switch so all entry views exist before they are tapped.
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = {R.id.personCenterTV, R.id.myIncomeTV, R.id.invoiceTV, R.id.adviceBackTV, R.id.aboutTV};
        Class<?>[] screens = {SingleFragmentActivity.class, MyIncomeActivity.class, InvoiceActivity.class,
                AdaviceBackActivity.class, AboutLvGeActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // A non-null resolveActivity result means the class is declared in the manifest; the
            // simple name labels a failure.
            assertNotNull(screens[i].getSimpleName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
            // Only the first entry is checked for the tag extra, which selects the person-center
            // screen inside SingleFragmentActivity; a missing extra reads as 0 and fails.
            if (i == 0) {
                assertEquals(SingleFragmentActivity.TAG_PERSON_CENTER, next.getIntExtra("tag", 0));
            }
        }
    }
}
