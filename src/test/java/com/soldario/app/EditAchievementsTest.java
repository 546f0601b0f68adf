/*
 * Drives the achievement editors from the 个人成就 screen as a user would: tapping add or edit,
 * typing, choosing from wheel and list popups, and picking a gallery photo that uploads. It then
 * checks the result code each editor returns, the row the list shows once deliver passes that
 * result back, and the record the server holds, read through load-lawyer-data. Helpers from
 * AchievementsTest open the screen, fetch started activities and hand results back; the private
 * helpers here type text, work the wheels, supply photos and query the server. Further tests cover
 * the bottom popup's dimming, wheels restored from a saved period, a missing local dictionary, and
 * the order of the required-field checks.
 */
package com.soldario.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.util.PrefsUtils;
import com.soldario.view.MyWheelView;
import com.soldario.view.PhotoPickPopup;

import cn.finalteam.galleryfinal.GalleryFinal;
import cn.finalteam.galleryfinal.model.PhotoInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import sollemex.library.ui.drawable.ScaledDrawable;

import static com.soldario.fragment.AchievementsTest.deliver;
import static com.soldario.fragment.AchievementsTest.openAchievements;
import static com.soldario.fragment.AchievementsTest.pick;
import static com.soldario.fragment.AchievementsTest.popup;
import static com.soldario.fragment.AchievementsTest.row;
import static com.soldario.fragment.AchievementsTest.seed;
import static com.soldario.fragment.AchievementsTest.started;
import static com.soldario.fragment.AchievementsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21: the six achievement editors, each reached from its section of 个人成就 as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class EditAchievementsTest {

    @Test
    public void aBottomPopupOpensWithNothingFocusedAndItsCloseUndimsTheScreen() {
        // A plain Activity hosts the popup, so this test depends only on AnimatedPopup and not on
        // any app screen.
        Activity activity = Robolectric.setupActivity(Activity.class);
        com.soldario.view.AnimatedPopup popup = new com.soldario.view.AnimatedPopup(activity);
        // The factory's content is also its pop layout, the simplest shape AnimatedPopup accepts.
        popup.init(activity, new com.soldario.view.AnimatedPopup.ViewFactory() {
            @Override
            public View createContent(android.view.LayoutInflater inflater) {
                return new android.widget.FrameLayout(activity);
            }

            @Override
            public View findPopLayout(View content) {
                return content;
            }
        });
        popup.showAtBottom();
        assertTrue(popup.isShowing());
        // Lets the opening animation run to its end before the alpha is set.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        popup.setWindowAlpha(0.2f); // as dim as the opening makes it
        popup.dismiss();
        // The closing animation must run through before the window alpha is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(!popup.isShowing());
        // A delta of 0 demands that closing puts the window back to exactly full opacity.
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0);
    }

    @Test
    public void lawsuitCaseSavesItsTypeLevelAndUploadedPhoto() throws Exception {
        SingleFragmentActivity center = openAchievements(TestSupport.signIn());
        center.findViewById(R.id.addLawsuitCaseLL).performClick();
        // With no cases saved yet, the add tap opens the list, and the list starts the editor by
        // itself, with no further tap.
        AddToListActivity list = started(center, AddToListActivity.class);
        EditLawsuitCaseActivity editor = started(list, EditLawsuitCaseActivity.class);
        type(editor, R.id.legalCasesNameET, "张某合同案");
        editor.findViewById(R.id.casesTypeLL).performClick();
        wheel(1, 1); // 刑事案件 → 职务犯罪
        editor.findViewById(R.id.casesLevelLL).performClick();
        pick(1); // 二审
        type(editor, R.id.casesResultET, "胜诉");
        type(editor, R.id.urlET, "http://cases.example/1");
        choosePhoto(editor, R.id.casesImgIV);
        editor.findViewById(R.id.saveTV).performClick();
        // Saving uploads on another thread and finishes the editor only when the server has
        // answered, so the test waits for finishing.
        TestSupport.await(editor::isFinishing);
        assertEquals(EditLawsuitCaseActivity.RESULT_SAVED, shadowOf(editor).getResultCode());

        // Hands the editor's result to the list, which then shows the new row.
        deliver(editor, list);
        View row = row(list.findViewById(R.id.listView), 0);
        assertEquals("类型: 职务犯罪", text(row, R.id.text2TV));
        assertEquals("二审结果:胜诉", text(row, R.id.text3TV));
        JSONObject saved = saved("loadLegalCasesList");
        // The wheel rows (1, 1) are stored as "202", and level row 1 as "2"; these assertions tie
        // popup positions to the codes the server receives.
        assertEquals("202", saved.getString("casesType"));
        assertEquals("2", saved.getString("casesLevel"));
        // The small-image path must point at a file the image host actually serves.
        assertPictureOnServer(saved.getString("imgUrlSmall"));
    }

    @Test
    public void workExperienceEditedToPresentIsSaved() throws Exception {
        MainActivity main = TestSupport.signIn();
        // Puts one work record on the server before the screen opens, so the list has a row to
        // edit.
        seed("save-work-years", "companyName", "北京法院", "lawyerPost", "PARTNER", "startTime", "2015.3", "endTime", "2015.5");
        SingleFragmentActivity center = openAchievements(main);
        center.findViewById(R.id.workExperienceEditTV).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        ListView rows = list.findViewById(R.id.listView);
        row(rows, 0).findViewById(R.id.editTV).performClick();
        EditWorkExperienceActivity editor = started(list, EditWorkExperienceActivity.class);
        assertEquals("北京法院", text(editor, R.id.companyNameET));
        editor.findViewById(R.id.endTimeLL).performClick();
        MyWheelView years = (MyWheelView) popup().getContentView();
        // Taps the last row of the year wheel; -1 leaves the second wheel as it is.
        wheel(((ListView) years.findViewById(R.id.oneWheelLV)).getAdapter().getCount() - 1, -1); // 至今, the last year
        assertEquals("至今", text(editor, R.id.endTimeTV));
        editor.findViewById(R.id.saveTV).performClick();
        TestSupport.await(editor::isFinishing);
        assertEquals(EditWorkExperienceActivity.RESULT_SAVED, shadowOf(editor).getResultCode());

        deliver(editor, list);
        // Still one row: the edit replaced the record instead of adding one.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("2015.3-至今", text(row(rows, 0), R.id.text3TV));
        assertEquals("至今", saved("loadWorkYearsList").getString("endTime"));
    }

    @Test
    public void companyAddedThenDeletedLeavesTheSectionEmpty() throws Exception {
        SingleFragmentActivity center = openAchievements(TestSupport.signIn());
        center.findViewById(R.id.addCompanyLL).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        EditCompanyActivity editor = started(list, EditCompanyActivity.class);
        type(editor, R.id.counselorNameET, "某某科技公司");
        editor.findViewById(R.id.tradeLL).performClick();
        pick(2); // 互联网
        editor.findViewById(R.id.saveTV).performClick();
        TestSupport.await(editor::isFinishing);
        deliver(editor, list);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals("互联网", text(row(rows, 0), R.id.text2TV));
        // List row 2 is stored as trade id "3", one more than the position, as with the other
        // single-list pickers below.
        assertEquals("3", saved("loadCounselorList").getString("tradeId"));

        row(rows, 0).findViewById(R.id.editTV).performClick();
        editor = started(list, EditCompanyActivity.class);
        assertEquals("某某科技公司", text(editor, R.id.counselorNameET));
        editor.findViewById(R.id.deleteTV).performClick();
        TestSupport.await(editor::isFinishing);
        // Deleting returns RESULT_DELETED rather than RESULT_SAVED, which the list uses to drop
        // the row.
        assertEquals(EditCompanyActivity.RESULT_DELETED, shadowOf(editor).getResultCode());
        deliver(editor, list);
        assertTrue(list.isFinishing()); // its last row gone, the list closes
        // The list's result goes on to the center, which hides the empty company section and shows
        // its add entry again.
        deliver(list, center);
        assertEquals(View.VISIBLE, center.findViewById(R.id.addCompanyLL).getVisibility());
        assertEquals(View.GONE, center.findViewById(R.id.companyLL).getVisibility());
        // lists() is read directly because saved() requires exactly one row; an empty array shows
        // that the delete reached the server.
        assertEquals(0, lists().getJSONArray("loadCounselorList").length());
    }

    @Test
    public void affairSavesItsTypeAndUploadedPhoto() throws Exception {
        SingleFragmentActivity center = openAchievements(TestSupport.signIn());
        center.findViewById(R.id.addAffairsLL).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        EditAffairsActivity editor = started(list, EditAffairsActivity.class);
        type(editor, R.id.speProNameET, "某公司破产清算");
        editor.findViewById(R.id.speProTypeLL).performClick();
        pick(1); // 破产清算
        choosePhoto(editor, R.id.speProImgIV);
        editor.findViewById(R.id.saveTV).performClick();
        TestSupport.await(editor::isFinishing);
        assertEquals(EditAffairsActivity.RESULT_SAVED, shadowOf(editor).getResultCode());

        deliver(editor, list);
        assertEquals("破产清算", text(row(list.findViewById(R.id.listView), 0), R.id.text2TV));
        JSONObject saved = saved("loadSpeProList");
        // Picker position 1 is stored as type "2".
        assertEquals("2", saved.getString("speProType"));
        assertPictureOnServer(saved.getString("imgUrlSmall"));
    }

    @Test
    public void literatureSavesItsDomainUrlAndUploadedPhoto() throws Exception {
        SingleFragmentActivity center = openAchievements(TestSupport.signIn());
        center.findViewById(R.id.addLiteratureLL).performClick();
        AddToListActivity list = started(center, AddToListActivity.class);
        EditLiteratureActivity editor = started(list, EditLiteratureActivity.class);
        type(editor, R.id.literatureTitleET, "论公司治理");
        editor.findViewById(R.id.majorDomainLL).performClick();
        pick(3); // 公司金融
        type(editor, R.id.literatureUrlET, "http://papers.example/1");
        choosePhoto(editor, R.id.literatureImgIV);
        editor.findViewById(R.id.saveTV).performClick();
        TestSupport.await(editor::isFinishing);
        assertEquals(EditLiteratureActivity.RESULT_SAVED, shadowOf(editor).getResultCode());

        deliver(editor, list);
        View row = row(list.findViewById(R.id.listView), 0);
        assertEquals("公司金融", text(row, R.id.text2TV));
        assertEquals("http://papers.example/1", text(row, R.id.text3TV));
        JSONObject saved = saved("loadLiteratureList");
        // Picker position 3 is stored as domain id "4".
        assertEquals("4", saved.getString("majorDomainId"));
        assertPictureOnServer(saved.getString("imgUrlSmall"));
    }

    /** A saved period's wheels open on its own months: the end year's months start at the start month. */
    @Test
    public void workExperienceWheelsOpenOnTheSavedMonths() {
        // The map stands for a saved record, which the editor reads from MyApplication's session
        // object when it opens.
        Map<String, Object> record = new HashMap<>();
        record.put("workYearsId", "1");
        record.put("startTime", "2015.3");
        record.put("endTime", "2015.5");
        MyApplication.setSessionObject(record);
        EditWorkExperienceActivity editor = Robolectric.setupActivity(EditWorkExperienceActivity.class);
        editor.findViewById(R.id.endTimeLL).performClick();
        ((MyWheelView) popup().getContentView()).getOkBtn().performClick();
        assertEquals("2015.5", text(editor, R.id.endTimeTV));
        editor.findViewById(R.id.startTimeLL).performClick();
        ((MyWheelView) popup().getContentView()).getOkBtn().performClick();
        assertEquals("2015.3", text(editor, R.id.startTimeTV));
    }

    /** Without the local dictionary (data.txt) the company's trade row says so. */
    @Test
    public void companyTradeRowWithoutTheDictionarySaysSo() {
        // Removes the dictionary from the app's files directory; a null session opens the editor
        // on a new company.
        RuntimeEnvironment.getApplication().deleteFile("data.txt");
        MyApplication.setSessionObject(null);
        EditCompanyActivity editor = Robolectric.setupActivity(EditCompanyActivity.class);
        editor.findViewById(R.id.tradeLL).performClick();
        assertEquals("暂无所属行业信息", ShadowToast.getTextOfLatestToast());
    }

    /** Each editor names its first empty required field; a photo still uploading holds the save back. */
    @Test
    public void editorsRefuseEmptyRequiredFields() throws Exception {
        // Each call lists pairs of field id and the toast expected while that field is the first
        // empty one, in the order the editor checks them.
        refuses(EditEducationActivity.class, R.id.schoolNameET, "请输入学校名称", R.id.educationTV, "请选择学历",
                R.id.majorET, "请输入专业名称", R.id.yearTV, "请选择毕业年份");
        refuses(EditWorkExperienceActivity.class, R.id.companyNameET, "请输入公司名称", R.id.lawyerPostTV, "请选择职位",
                R.id.startTimeTV, "请选择开始时间", R.id.endTimeTV, "请输入结束时间");
        refuses(EditCompanyActivity.class, R.id.counselorNameET, "请输入顾问单位名称", R.id.tradeTV, "请选择行业");
        // refuses answers the editor with every required field filled, so the only thing left that
        // can hold a save back is the upload.
        refusesWhileUploading(refuses(EditLawsuitCaseActivity.class, R.id.legalCasesNameET, "请输入案件名称",
                R.id.casesTypeTV, "请选择案件类型", R.id.casesLevelTV, "请选择审判级别", R.id.casesResultET, "请输入审判结果"),
                R.id.casesImgIV);
        refusesWhileUploading(refuses(EditAffairsActivity.class, R.id.speProNameET, "请输入专项事务名称",
                R.id.speProTypeTV, "请选择专项事务类型"), R.id.speProImgIV);
        refusesWhileUploading(refuses(EditLiteratureActivity.class, R.id.literatureTitleET, "请输入论文标题",
                R.id.majorDomainTV, "请选择擅长领域"), R.id.literatureImgIV);
    }

    /** A new record's editor: each save names the first field still empty, which is then filled. */
    private static Activity refuses(Class<? extends Activity> type, Object... fieldsAndToasts) {
        // A null session makes each editor open on a new, empty record.
        MyApplication.setSessionObject(null);
        Activity editor = Robolectric.setupActivity(type);
        // Each pass saves, expects the toast for field i, then fills that field with placeholder
        // text; a toast out of order fails, and the editor ends with every field filled.
        for (int i = 0; i < fieldsAndToasts.length; i += 2) {
            editor.findViewById(R.id.saveTV).performClick();
            // The message names the editor class, so a failure shows which of the editors broke.
            assertEquals(type.getSimpleName(), fieldsAndToasts[i + 1], ShadowToast.getTextOfLatestToast());
            ((TextView) editor.findViewById((Integer) fieldsAndToasts[i])).setText("填写");
        }
        return editor;
    }

    private static void refusesWhileUploading(Activity editor, int imageId) throws Exception {
        Drawable before = ((ImageView) editor.findViewById(imageId)).getDrawable();
        PhotoInfo photo = new PhotoInfo();
        photo.setPhotoPath(putPicture().getPath());
        ((GalleryFinal.OnHanlderResultCallback) editor).onHanlderSuccess(1, Collections.singletonList(photo));
        editor.findViewById(R.id.saveTV).performClick();
        assertEquals("图片上传中,请稍后", ShadowToast.getTextOfLatestToast());
        // Waits until the upload ends and the real picture replaces the spinner.
        awaitPicture(editor, imageId, before);
    }

    // ---------------------------------------------------------------- as a user does it

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** In the wheel popup that is showing, taps a row of the first wheel, then of the second (-1: leave it), then 确定. */
    private static void wheel(int one, int two) {
        // popup() answers the popup now showing, here a wheel opened by the last tap.
        MyWheelView wheel = (MyWheelView) popup().getContentView();
        ListView first = wheel.findViewById(R.id.oneWheelLV);
        // Position and id are both the row index; no row view is needed for the click to reach the
        // listener.
        first.performItemClick(null, one, one);
        if (two >= 0) {
            ListView second = wheel.findViewById(R.id.twoWheelLV);
            second.performItemClick(null, two, two);
        }
        wheel.getOkBtn().performClick();
    }

    /** Taps the photo, then 相册 (the gallery answers the newest picture), and waits until it shows, uploaded. */
    private static void choosePhoto(Activity editor, int imageId) throws Exception {
        // Written first so that it is the newest picture when the gallery answers.
        putPicture();
        Drawable before = ((ImageView) editor.findViewById(imageId)).getDrawable();
        editor.findViewById(imageId).performClick();
        ((PhotoPickPopup) popup()).getPickPhotoButton().performClick();
        awaitPicture(editor, imageId, before);
    }

    /** The upload shows a spinner; when it is done the picture itself shows. */
    private static void awaitPicture(Activity editor, int imageId, Drawable before) {
        ImageView image = editor.findViewById(imageId);
        // Both conditions are needed: the drawable must have changed, and must not be the
        // ScaledDrawable spinner shown during the upload.
        TestSupport.await(() -> image.getDrawable() != before && !(image.getDrawable() instanceof ScaledDrawable));
    }

    private static File putPicture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The pictures directory may not exist yet in Robolectric's file system.
        dir.mkdirs();
        // nanoTime keeps each file name distinct, so every call adds a new, newest picture.
        File file = new File(dir, "IMG_" + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 320 by 240 bitmap saved as JPEG at quality 90 gives a real image file for
            // the upload.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static JSONObject lists() throws Exception {
        // Answers every achievement list the server holds for the lawyer whose id is in the prefs.
        return new JSONObject(TestSupport.post("/lawyer/interface/load-lawyer-data", "lawyerId", PrefsUtils.getLawyerId()));
    }

    /** The one record the stand-in holds in that list. */
    private static JSONObject saved(String list) throws Exception {
        JSONArray rows = lists().getJSONArray(list);
        // A second row fails the test here instead of one being picked silently.
        assertEquals(1, rows.length());
        return rows.getJSONObject(0);
    }

    private static void assertPictureOnServer(String path) throws Exception {
        // The app stores a relative path under static/uploadImg/; fetching it from the image host
        // with status 200 and a non-empty body shows that the file arrived.
        assertTrue(path, path.startsWith("static/uploadImg/"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://images.example/" + path).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getContentLength() > 0);
    }
}
