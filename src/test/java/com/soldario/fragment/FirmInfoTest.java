/*
 * Robolectric tests of the law-office page in the person centre, its editor and the bank branch
 * search. Each test reaches the page through openFirm, which goes via the mine tab and the office
 * tab, then taps through the editor and the bank search as a user would. Here the shared started
 * helper returns the launched intent; the test builds the activity from it, so returnResult can
 * hand the result back against that same intent. Saved data is checked by reading
 * lawyerOffice-info back from the server, besides the text shown on the page.
 */
package com.soldario.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.app.ChoseBankActivity;
import com.soldario.app.EditFirmInfoActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.util.PrefsUtils;
import com.soldario.view.pinchimageview.PicViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.soldario.fragment.PersonCentreTest.openFromMineTab;
import static com.soldario.fragment.PersonCentreTest.pick;
import static com.soldario.fragment.PersonCentreTest.returnResult;
import static com.soldario.fragment.PersonCentreTest.started;
import static com.soldario.fragment.PersonCentreTest.takePhoto;
import static com.soldario.fragment.PersonCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J20: the law-office page (FirmInfoFragment), its editor (EditFirmInfoActivity) and the bank search (ChoseBankActivity). */
@RunWith(RobolectricTestRunner.class)
public class FirmInfoTest {

    @Test
    public void aNewOfficeIsEnteredSavedAndShown() throws Exception {
        // A newly signed-in lawyer has no office, so the page must come up empty without the
        // load-failure toast.
        SingleFragmentActivity centre = openFirm(TestSupport.signIn());
        assertEquals("", text(centre, R.id.officeNameTV)); // no office yet: an empty page, no error
        // String.valueOf turns a missing toast into "null", so the check also passes when no toast
        // was shown.
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取律师事务所信息失败"));

        // The intent is kept because returnResult needs it to deliver the editor's result to the
        // centre.
        Intent editIntent = edit(centre);
        EditFirmInfoActivity edit = Robolectric.buildActivity(EditFirmInfoActivity.class, editIntent).setup().get();
        ((EditText) edit.findViewById(R.id.officeNameET)).setText("明理律师事务所");
        ((EditText) edit.findViewById(R.id.officeNumberET)).setText("25");
        ((EditText) edit.findViewById(R.id.officeQualificationET)).setText("一级");
        ((EditText) edit.findViewById(R.id.officeBankCardET)).setText("6222020200112233");
        ((EditText) edit.findViewById(R.id.officeInfoET)).setText("专注民商事");
        edit.findViewById(R.id.stateOwnedLawFirmLL).performClick();
        pick(0); // 是
        ImageView consent = edit.findViewById(R.id.officeConsentsImgIV);
        takePhoto(consent);
        // The consent image becomes a BitmapDrawable only after the upload answers and the picture
        // is set.
        TestSupport.await(() -> consent.getDrawable() instanceof BitmapDrawable); // uploaded, then shown
        edit.findViewById(R.id.officeConsentsImgTV).performClick(); // 示例
        // Only checks that the example link opens PicViewActivity and that it sets up.
        Robolectric.buildActivity(PicViewActivity.class, started(edit, PicViewActivity.class)).setup();

        edit.findViewById(R.id.officeBankLL).performClick();
        Intent bankIntent = started(edit, ChoseBankActivity.class);
        ChoseBankActivity bank = Robolectric.buildActivity(ChoseBankActivity.class, bankIntent).setup().get();
        ((EditText) bank.findViewById(R.id.searchET)).setText("招商");
        bank.findViewById(R.id.searchTV).performClick();
        ListView branches = bank.findViewById(R.id.bankLV);
        // The search answers asynchronously, so the list is awaited until it holds the two
        // matching branches.
        TestSupport.await(() -> branches.getAdapter().getCount() == 2);
        // Tapping a branch asks for confirmation in an AlertDialog, whose positive button accepts
        // the choice.
        branches.performItemClick(branches.getAdapter().getView(1, null, branches), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the confirmation posted, so the bank activity has set its result before
        // returnResult reads it.
        shadowOf(Looper.getMainLooper()).idle();
        returnResult(bank, bankIntent, edit);
        // The editor shows the chosen branch's name once the bank result is delivered.
        assertEquals("招商银行广州天河支行", text(edit, R.id.officeBankTV));

        edit.findViewById(R.id.saveTV).performClick();
        returnResult(edit, editIntent, centre);
        // Saving returns to the centre, which reloads; the office name is awaited because the
        // reload answers later.
        TestSupport.await(() -> "明理律师事务所".equals(text(centre, R.id.officeNameTV)));
        assertEquals("25", text(centre, R.id.officeNumberTV));
        assertEquals("招商银行广州天河支行", text(centre, R.id.officeBankTV));
        assertEquals("是", text(centre, R.id.stateOwnedLawFirmTV));
        // Reading the office back shows what was stored: the chosen branch's bankId and an
        // uploaded consent image id.
        JSONObject saved = new JSONObject(TestSupport.post("/lawyer/interface/lawyerOffice-info",
                "lawyerId", PrefsUtils.getLawyerId())).getJSONObject("lawyerOffice");
        assertEquals("308581000019", saved.getString("bankId"));
        // Only the length of the stored image id, 32 characters, is checked.
        assertEquals(32, saved.getString("officeConsentsImg").length());
    }

    @Test
    public void aSavedOfficeIsEditedInPlace() throws Exception {
        MainActivity main = TestSupport.signIn();
        // The office is created directly through save-update-office, and its returned officeId is
        // kept for comparison after editing.
        String officeId = new JSONObject(TestSupport.post("/lawyer/interface/save-update-office", "lawyerId", PrefsUtils.getLawyerId(),
                "officeName", "明理律师事务所", "officeNumber", "25", "bankId", "102100000016", "stateOwnedLawFirm", "NO")).getString("officeId");
        SingleFragmentActivity centre = openFirm(main);
        TestSupport.await(() -> "明理律师事务所".equals(text(centre, R.id.officeNameTV)));
        // The page shows the bank name that belongs to the stored bankId.
        assertEquals("中国工商银行北京海淀支行", text(centre, R.id.officeBankTV));

        Intent editIntent = edit(centre);
        EditFirmInfoActivity edit = Robolectric.buildActivity(EditFirmInfoActivity.class, editIntent).setup().get();
        assertEquals("明理律师事务所", text(edit, R.id.officeNameET));
        // The stored "NO" appears as "否" in the editor.
        assertEquals("否", text(edit, R.id.stateOwnedLawFirmTV));
        ((EditText) edit.findViewById(R.id.officeNumberET)).setText("30");
        edit.findViewById(R.id.saveTV).performClick();
        returnResult(edit, editIntent, centre);
        TestSupport.await(() -> "30".equals(text(centre, R.id.officeNumberTV)));
        JSONObject saved = new JSONObject(TestSupport.post("/lawyer/interface/lawyerOffice-info",
                "lawyerId", PrefsUtils.getLawyerId())).getJSONObject("lawyerOffice");
        // The same officeId after saving shows the edit updated the office rather than creating a
        // new one; the untouched bankId stays as it was.
        assertEquals(officeId, saved.getString("officeId"));
        assertEquals("30", saved.getString("officeNumber"));
        assertEquals("102100000016", saved.getString("bankId"));
    }

    @Test
    public void theEditorAndTheBankSearchRefuseWhatTheyCannotUse() throws Exception {
        SingleFragmentActivity centre = openFirm(TestSupport.signIn());
        EditFirmInfoActivity edit = Robolectric.buildActivity(EditFirmInfoActivity.class, edit(centre)).setup().get();
        // Saving checks required fields in order: name, then head count, then the state-owned
        // choice. It toasts about the first one missing and does not finish.
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请输入事务所名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.officeNameET)).setText("明理律师事务所");
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请输入事务所人数", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.officeNumberET)).setText("25");
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请选择是否国资入库", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.officeBankLL).performClick();
        ChoseBankActivity bank = Robolectric.buildActivity(ChoseBankActivity.class, started(edit, ChoseBankActivity.class)).setup().get();
        ((EditText) bank.findViewById(R.id.searchET)).setText("  ");
        bank.findViewById(R.id.searchTV).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no search under way
        ((EditText) bank.findViewById(R.id.searchET)).setText("花旗");
        bank.findViewById(R.id.searchTV).performClick();
        // A bank with no match ends in a toast and an empty list.
        TestSupport.await(() -> "没有查询到相关银行".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) bank.findViewById(R.id.bankLV)).getAdapter().getCount());
    }

    /** Opened with no office in the session (a new one), the editor takes its choice and saves. */
    @Test
    public void withNoOfficeGivenTheEditorSavesANewOne() throws Exception {
        TestSupport.signIn();
        TestSupport.await(() -> PrefsUtils.getBoolean(PrefsUtils.LOAD_DATA_KEY, false));
        // Clearing the session object opens the editor with no office to fill in, so saving makes
        // a new one.
        MyApplication.setSessionObject(null);
        EditFirmInfoActivity edit = Robolectric.setupActivity(EditFirmInfoActivity.class);
        ((EditText) edit.findViewById(R.id.officeNameET)).setText("明理律师事务所");
        ((EditText) edit.findViewById(R.id.officeNumberET)).setText("25");
        edit.findViewById(R.id.stateOwnedLawFirmLL).performClick();
        pick(1); // 否
        edit.findViewById(R.id.saveTV).performClick();
        TestSupport.await(edit::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    /** Without the local dictionary (data.txt) the state-owned row says so. */
    @Test
    public void stateOwnedRowWithoutTheDictionarySaysSo() {
        // data.txt is removed from the app's private files before the editor opens, so the
        // state-owned row has no options to offer.
        RuntimeEnvironment.getApplication().deleteFile("data.txt");
        EditFirmInfoActivity edit = Robolectric.setupActivity(EditFirmInfoActivity.class);
        edit.findViewById(R.id.stateOwnedLawFirmLL).performClick();
        assertEquals("暂无国资入库信息", ShadowToast.getTextOfLatestToast());
    }

    /** The signed-in lawyer's person centre on its law-office tab, once lawyerOffice-info has answered. */
    private static SingleFragmentActivity openFirm(MainActivity main) {
        SingleFragmentActivity centre = openFromMineTab(main);
        centre.findViewById(R.id.firmInfoTV).performClick();
        TestSupport.settle();
        return centre;
    }

    private static Intent edit(SingleFragmentActivity centre) {
        // The edit link on the office tab starts the editor; started returns that intent rather
        // than an activity.
        centre.findViewById(R.id.editTV).performClick();
        return started(centre, EditFirmInfoActivity.class);
    }
}
