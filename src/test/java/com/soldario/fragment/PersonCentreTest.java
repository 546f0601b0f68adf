/*
 * Drives the person centre under Robolectric: a signed-in MainActivity is tapped into its Mine tab
 * and centre entry, the SingleFragmentActivity intent that tap starts is captured and built, and
 * tests then read the page hosted under the centre's tabs. The static helpers are shared with the
 * practice-info test. started drains the shadow's queue of started activities, pick and takePhoto
 * act on the latest popup window, and returnResult replays a finished activity's result into its
 * caller. Most helpers idle the main looper around their reads, because the views' click handling
 * is read only after queued work has run.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.app.EditPhoneActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.util.PrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18–J20's frame: the person centre, opened from the Mine tab, and its four tabs. */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest {

    /** On the signed-in MainActivity taps 我的 and then 个人中心, and opens the screen that tap starts. */
    static SingleFragmentActivity openFromMineTab(MainActivity main) {
        // Waits for the data-loaded preference flag, so the taps below act on a main screen that
        // has finished its first load.
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        main.findViewById(R.id.main_tab_personcenterLL).performClick();
        // Idling lets the tab switch run so personCenterTV is on screen before it is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.personCenterTV).performClick();
        // setup runs the activity through create, start, resume and visible, so the centre's tab
        // page views exist when this returns.
        return Robolectric.buildActivity(SingleFragmentActivity.class, started(main, SingleFragmentActivity.class)).setup().get();
    }

    /** The intent of the next activity of that class that the activity started. */
    static Intent started(android.app.Activity from, Class<?> cls) {
        shadowOf(Looper.getMainLooper()).idle();
        // Intents are consumed one at a time and those for other classes are dropped, so a later
        // call cannot see them; for example, a PinchViewActivity intent queued ahead of the
        // editor's is discarded when the editor is asked for.
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (cls.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        // Reached only when the queue empties without a match.
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** The text the view shows, null while the view is not there yet. */
    static String text(android.app.Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // Returning null instead of throwing lets await predicates poll before the page has
        // inflated.
        return view == null ? null : view.getText().toString();
    }

    /** Picks the row at that position of the list popup on show. */
    static void pick(int position) {
        // Reads whichever popup the application showed last, so the caller must have just opened
        // the list popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.downPopLV);
        // A row view made by the adapter is passed to the click, so this works even if the popup's
        // list has not been laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes a photo with the picker the view's tap opens (the camera stand-in answers a new picture). */
    static void takePhoto(android.view.View photoView) {
        // The camera permission is granted up front so the tap goes to the picker instead of a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        photoView.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picture arrives later, so callers await the grid's photo count rather than reading
        // it at once.
        popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
    }

    /** Hands the finished activity's result back to the activity that started it for one. */
    static void returnResult(android.app.Activity from, Intent started, android.app.Activity to) {
        // Waiting for finish makes the result code and intent read below final.
        TestSupport.await(from::isFinishing);
        // Robolectric does not route results on its own; receiveResult hands them to the starter,
        // matched by the intent it started.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The page the person centre shows under its tabs. */
    static Fragment page(SingleFragmentActivity centre) {
        shadowOf(Looper.getMainLooper()).idle();
        // The centre's fragment sits in R.id.content and keeps the tab pages in its own child
        // manager under contentFL, so the page is two managers deep.
        Fragment personCentre = centre.getSupportFragmentManager().findFragmentById(R.id.content);
        return personCentre.getChildFragmentManager().findFragmentById(R.id.contentFL);
    }

    @Test
    public void aResultThatAPageAskedForItselfReachesItBelowAStatusBarOfFullHeight() throws Exception {
        SingleFragmentActivity centre = openFromMineTab(TestSupport.signIn());
        // A positive height shows the status bar view was sized rather than left collapsed.
        assertTrue(centre.getStatusBarView().getLayoutParams().height > 0);
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));
        ((TextView) centre.findViewById(R.id.nameTV)).setText("");
        Intent edit = new Intent(centre, EditPhoneActivity.class);
        // Started from the page fragment, so the result has to pass through the activity and back
        // to that fragment to be seen.
        page(centre).startActivityForResult(edit, 2);
        shadowOf(centre).receiveResult(edit, Activity.RESULT_OK, new Intent());
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));
    }

    @Test
    public void theFourTabsSwitchTheirPages() throws Exception {
        SingleFragmentActivity centre = openFromMineTab(TestSupport.signIn());
        // Each tab tap is checked three ways: the title, the page fragment's class, and, where the
        // page loads data, a field from that data.
        assertEquals("基本信息", text(centre, R.id.titleTV));
        assertTrue(page(centre) instanceof UserInfoFragment);
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));

        centre.findViewById(R.id.professionalTV).performClick();
        assertEquals("执业信息", text(centre, R.id.titleTV));
        assertTrue(page(centre) instanceof ProfessionalFragment);
        TestSupport.await(() -> "11101200010000001".equals(text(centre, R.id.practiceCardNoTV)));

        centre.findViewById(R.id.firmInfoTV).performClick();
        assertEquals("律所信息", text(centre, R.id.titleTV));
        assertTrue(page(centre) instanceof FirmInfoFragment);

        centre.findViewById(R.id.selfTV).performClick();
        assertEquals("个人成就", text(centre, R.id.titleTV));
        assertTrue(page(centre) instanceof SelfExperienctFragment);

        // Returning to the first tab must show its data again, hence the await after the class
        // check.
        centre.findViewById(R.id.userInfoTV).performClick();
        assertEquals("基本信息", text(centre, R.id.titleTV));
        assertTrue(page(centre) instanceof UserInfoFragment);
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));
    }

    @Test
    public void aFailedOfficeLoadToastsTheServerMessageThenItsCode() {
        PrefsUtils.setLawyerId("1"); // a lawyer the server does not know
        // The tag extra chooses the fragment the activity hosts; here the centre is built without
        // the Mine tab and without signing in.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class)
                .putExtra("tag", SingleFragmentActivity.TAG_PERSON_CENTER);
        SingleFragmentActivity centre = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        centre.findViewById(R.id.firmInfoTV).performClick();
        // The toast joins a fixed prefix, the server's message, a colon and the server's code.
        TestSupport.await(() -> ShadowToast.showedToast("获取律师事务所信息失败律师不存在:FAIL"));
    }
}
