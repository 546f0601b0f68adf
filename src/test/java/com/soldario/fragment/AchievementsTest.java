/*
 * Robolectric tests of the achievements tab in the person centre. Each section shows its loaded
 * rows or, when empty, an add entry, and AddToListActivity sits between a section and its editor,
 * updating its rows from the editor's result code. Records are created on the server before the
 * screens open through seed, which appends the signed-in lawyer's id to the posted fields. Screens
 * are chained by hand: started builds the activity the previous one has just launched, and deliver
 * passes a finished activity's result back to its starter, then idles the main looper so the
 * reaction runs.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.app.AddToListActivity;
import com.soldario.app.EditCompanyActivity;
import com.soldario.app.EditEducationActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the 个人成就 tab's sections, and AddToListActivity between a section and its editor. */
@RunWith(RobolectricTestRunner.class)
public class AchievementsTest {

    @Test
    public void sectionsShowLoadedRowsAndAnEmptySectionAddsThroughItsEditor() throws Exception {
        MainActivity main = TestSupport.signIn();
        // One work record is seeded before the tab opens, so that section shows a row and hides
        // its add entry.
        seed("save-work-years", "companyName", "北京法院", "lawyerPost", "PARTNER", "startTime", "2015.3", "endTime", "2015.5");
        SingleFragmentActivity center = openAchievements(main);
        assertEquals(View.VISIBLE, center.findViewById(R.id.workExperienceLL).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.addWorkExperienceLL).getVisibility());
        assertEquals(1, ((ListView) center.findViewById(R.id.workExperienceLV)).getAdapter().getCount());
        // No education record exists, so the section stays hidden and its add entry is used next.
        assertEquals(View.GONE, center.findViewById(R.id.educationLL).getVisibility());

        center.findViewById(R.id.addEducationLL).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        EditEducationActivity editor = started(list, EditEducationActivity.class); // an empty list opens the form at once
        ((EditText) editor.findViewById(R.id.schoolNameET)).setText("北京大学");
        editor.findViewById(R.id.educationLL).performClick();
        pick(1); // 本科
        ((EditText) editor.findViewById(R.id.majorET)).setText("法学");
        editor.findViewById(R.id.yearLL).performClick();
        // Position 60 picks 2010 if the year list starts at 1950; the row text checked below
        // confirms the graduation year.
        pick(2010 - 1950);
        editor.findViewById(R.id.saveTV).performClick();
        TestSupport.await(editor::isFinishing);
        // The editor finishes with RESULT_SAVED, which the list turns into a row once the result
        // is delivered.
        assertEquals(EditEducationActivity.RESULT_SAVED, shadowOf(editor).getResultCode());

        deliver(editor, list);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2010年本科毕业", text(row(rows, 0), R.id.text3TV));
        // The new row carries a studyExpId, so the record was stored on the server and not only
        // shown.
        assertTrue(((java.util.Map<?, ?>) rows.getAdapter().getItem(0)).get("studyExpId") != null);
        list.findViewById(R.id.backIV).performClick();
        // Back finishes the list; delivering its result makes the centre show the education
        // section with the saved school.
        deliver(list, center);
        assertEquals(View.VISIBLE, center.findViewById(R.id.educationLL).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.addEducationLL).getVisibility());
        assertEquals("北京大学", text(row(center.findViewById(R.id.educationLV), 0), R.id.text1TV));
    }

    /** Row 编辑 opens the row, 添加更多 an empty form; the list follows each editor's result. */
    @Test
    public void listFollowsTheEditorResults() throws Exception {
        MainActivity main = TestSupport.signIn();
        seed("study-experience", "schoolName", "北京大学", "major", "法学", "education", "BACHELOR", "graduateTime", "2010");
        seed("study-experience", "schoolName", "清华大学", "major", "经济法", "education", "MASTER", "graduateTime", "2013");
        SingleFragmentActivity center = openAchievements(main);
        // With rows present, the section's edit link opens the list instead of going straight to a
        // form.
        center.findViewById(R.id.educationEditTV).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());

        list.findViewById(R.id.addTV).performClick();
        EditEducationActivity editor = started(list, EditEducationActivity.class);
        assertEquals("", ((EditText) editor.findViewById(R.id.schoolNameET)).getText().toString());
        // A form opened empty offers no delete button.
        assertEquals(View.GONE, editor.findViewById(R.id.deleteTV).getVisibility());
        editor.findViewById(R.id.backIV).performClick();
        deliver(editor, list); // cancelled: nothing added
        assertEquals(2, rows.getAdapter().getCount());

        // Row 1 holds the second seeded record, so its editor opens filled with that school and
        // year.
        row(rows, 1).findViewById(R.id.editTV).performClick();
        editor = started(list, EditEducationActivity.class);
        assertEquals("清华大学", ((EditText) editor.findViewById(R.id.schoolNameET)).getText().toString());
        assertEquals("2013", text(editor, R.id.yearTV));
        editor.findViewById(R.id.deleteTV).performClick();
        TestSupport.await(editor::isFinishing);
        // Deleting finishes with RESULT_DELETED; after delivery the list drops that row and keeps
        // the other.
        assertEquals(EditEducationActivity.RESULT_DELETED, shadowOf(editor).getResultCode());
        deliver(editor, list);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("北京大学", text(row(rows, 0), R.id.text1TV));
        list.findViewById(R.id.backIV).performClick();
        deliver(list, center);

        center.findViewById(R.id.userInfoTV).performClick(); // away and back: the tab loads again
        center.findViewById(R.id.selfTV).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // initFL turning GONE marks the reload as finished; the section must then show the one
        // record left.
        TestSupport.await(() -> center.findViewById(R.id.initFL).getVisibility() == View.GONE);
        ListView section = center.findViewById(R.id.educationLV);
        assertEquals(1, section.getAdapter().getCount());
        assertEquals("北京大学", text(row(section, 0), R.id.text1TV));

        center.findViewById(R.id.addCompanyLL).performClick(); // the form an empty list opens, cancelled: the list closes
        list = started(center, AddToListActivity.class);
        EditCompanyActivity company = started(list, EditCompanyActivity.class);
        company.findViewById(R.id.backIV).performClick();
        deliver(company, list);
        // Backing out of the form that an empty list opened also finishes the list.
        assertTrue(list.isFinishing());
    }

    // ---------------------------------------------------------------- the way a user goes, shared with the editors' tests

    /** The stand-in saves a record for the signed-in lawyer, as the editor would send it. */
    public static JSONObject seed(String path, String... keysAndValues) throws Exception {
        // The array grows by two slots, which the lawyerId pair fills; for example, eight
        // arguments become ten, with "lawyerId" and the stored id last.
        String[] kv = java.util.Arrays.copyOf(keysAndValues, keysAndValues.length + 2);
        kv[kv.length - 2] = "lawyerId";
        kv[kv.length - 1] = PrefsUtils.getLawyerId();
        // The answer body must be a JSON object; anything else makes the JSONObject constructor
        // throw.
        return new JSONObject(TestSupport.post("/lawyer/interface/" + path, kv));
    }

    /** 我的 → 个人中心 → 个人成就, once the launcher's dictionary is saved; answers when the sections have loaded. */
    public static SingleFragmentActivity openAchievements(MainActivity main) {
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        main.findViewById(R.id.main_tab_personcenterLL).performClick();
        // Idling lets the tab switch finish before personCenterTV is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.personCenterTV).performClick();
        SingleFragmentActivity center = started(main, SingleFragmentActivity.class);
        center.findViewById(R.id.selfTV).performClick();
        // initFL is checked for null first, because findViewById can return null until the tab's
        // view is in place.
        TestSupport.await(() -> center.findViewById(R.id.initFL) != null
                && center.findViewById(R.id.initFL).getVisibility() == View.GONE);
        return center;
    }

    /** The activity that `from` has just started, brought up. */
    public static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call takes the next
        // started activity; with none started it returns null and this line throws.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A finished activity's result reaches the activity that started it. */
    public static void deliver(Activity finished, Activity to) {
        assertTrue(finished.isFinishing());
        // Robolectric matches finished.getIntent() against the intents `to` started for a result,
        // and calls its onActivityResult with that request code.
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Idles the main looper so work posted from onActivityResult runs before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of the list popup that is showing. */
    public static void pick(int position) {
        ListView options = popup().getContentView().findViewById(R.id.downPopLV);
        // The adapter makes a fresh row view, and the position is passed as both position and id.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
    }

    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    public static View row(ListView list, int position) {
        // Returns a new row view from the adapter rather than the one on screen; listeners set in
        // getView still work on it.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
