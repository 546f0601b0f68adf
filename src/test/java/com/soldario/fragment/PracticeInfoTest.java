/*
 * Covers the practice-info tab and its editor end to end. openPractice saves practice data through
 * TestSupport.post, opens the centre's practice tab and waits for the address to show; tests then
 * start EditProfessionalInfoActivity from the edit button and work its popups: the region wheel,
 * the major and trade trees and the photo picker. They either save and feed the result back to the
 * centre, or check the limits and the card-number check. Popup and toast checks read the last
 * window or toast shown, so each check follows its own click directly.
 */
package com.soldario.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.entity.Practice;
import com.soldario.app.EditProfessionalInfoActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.util.MemoryCache;
import com.soldario.util.PrefsUtils;
import com.soldario.view.pinchimageview.PinchViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.soldario.fragment.PersonCentreTest.openFromMineTab;
import static com.soldario.fragment.PersonCentreTest.returnResult;
import static com.soldario.fragment.PersonCentreTest.started;
import static com.soldario.fragment.PersonCentreTest.takePhoto;
import static com.soldario.fragment.PersonCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J19: the practice-info page (ProfessionalFragment) and its editor (EditProfessionalInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class PracticeInfoTest {

    @Test
    public void practiceInfoIsShownEditedAndReloaded() throws Exception {
        SingleFragmentActivity centre = openPractice();
        // One child per top-level group: both saved majors fall under one group, so the count is
        // 1.
        assertEquals(1, ((ViewGroup) centre.findViewById(R.id.majorDomainLL)).getChildCount()); // 民商事 › 合同, 婚姻家事
        assertEquals(2, ((ViewGroup) centre.findViewById(R.id.tradeNameWrapViewGroup)).getChildCount());
        GridView shown = centre.findViewById(R.id.professionalGV);
        // One saved photo gives one cell; the page grid shows no add tile.
        assertEquals(1, shown.getAdapter().getCount());
        shown.getAdapter().getView(0, null, shown).findViewById(R.id.practiceImgIV).performClick();
        // The tapped photo's full URL, built from the saved file name, goes to the zoom viewer.
        assertEquals("http://images.lawapp.example/static/uploadImg/a1.jpg",
                started(centre, PinchViewActivity.class).getStringExtra("url"));

        Intent editIntent = edit(centre);
        // The intent is kept so returnResult can later match the editor's result to it.
        EditProfessionalInfoActivity edit = Robolectric.buildActivity(EditProfessionalInfoActivity.class, editIntent).setup().get();
        assertEquals("合同,婚姻家事", text(edit, R.id.majorDomainNameTV));
        assertEquals("金融,房地产", text(edit, R.id.tradeNameTV));
        edit.findViewById(R.id.serviceAreaLL).performClick();
        // Confirming without moving the wheel keeps the saved region, shown as province, city and
        // district joined by bars.
        popup().findViewById(R.id.okBtn).performClick(); // the wheel opens on the saved region
        assertEquals("浙江省|宁波市|鄞州区", text(edit, R.id.serviceAreaTV));
        edit.findViewById(R.id.serviceAreaLL).performClick();
        View wheel = popup();
        // Positions index each wheel's adapter; picking a province refills the city wheel and
        // picking a city refills the district wheel, so the taps must go in this order.
        tap(wheel, R.id.oneWheelLV, 3); // 广东省
        tap(wheel, R.id.twoWheelLV, 1); // 深圳市
        // After the city is chosen the district wheel holds only that city's districts, two of
        // them.
        assertEquals(2, ((ListView) wheel.findViewById(R.id.threeWheelLV)).getAdapter().getCount());
        tap(wheel, R.id.threeWheelLV, 1); // 南山区
        wheel.findViewById(R.id.okBtn).performClick();
        assertEquals("广东省|深圳市|南山区", text(edit, R.id.serviceAreaTV));

        edit.findViewById(R.id.majorDomainNameLL).performClick();
        View majors = popup();
        find(majors, "刑事辩护").performClick();
        // A major counts only once the server check accepts it, so the chip count is awaited
        // rather than read.
        TestSupport.await(() -> chips(majors) == 3); // check-major accepted it
        majors.findViewById(R.id.saveTV).performClick();
        // Save writes the ticked names comma-joined in tick order, the saved two first.
        assertEquals("合同,婚姻家事,刑事辩护", text(edit, R.id.majorDomainNameTV));
        edit.findViewById(R.id.tradeNameLL).performClick();
        View trades = popup();
        find(trades, "互联网").performClick();
        trades.findViewById(R.id.saveTV).performClick();
        assertEquals("金融,房地产,互联网", text(edit, R.id.tradeNameTV));
        ((EditText) edit.findViewById(R.id.workAddressET)).setText("深南大道1号");
        GridView photos = edit.findViewById(R.id.practiceGV);
        // One photo sits at position 0, so position 1 is the add tile.
        takePhoto(cell(photos, 1)); // the add tile
        TestSupport.await(() -> images(photos) == 2);
        edit.findViewById(R.id.saveTV).performClick();
        // Save finishes the editor; replaying its result makes the practice page load again.
        returnResult(edit, editIntent, centre);

        // The page shows the region names run together with no separators, then the street.
        TestSupport.await(() -> "广东省深圳市南山区深南大道1号".equals(text(centre, R.id.workAddressTV)));
        // The new major belongs to a second group, so the group count rises from 1 to 2.
        assertEquals(2, ((ViewGroup) centre.findViewById(R.id.majorDomainLL)).getChildCount()); // 民商事, 刑事
        assertEquals(3, ((ViewGroup) centre.findViewById(R.id.tradeNameWrapViewGroup)).getChildCount());
        // shown is the page grid read before editing; the same view now counts both photos.
        assertEquals(2, shown.getAdapter().getCount());
    }

    @Test
    public void aMajorTheServerRefusesStaysUntickedWithItsMessage() throws Exception {
        SingleFragmentActivity centre = openPractice();
        EditProfessionalInfoActivity edit = Robolectric.buildActivity(EditProfessionalInfoActivity.class, edit(centre)).setup().get();
        edit.findViewById(R.id.majorDomainNameLL).performClick();
        View majors = popup();
        String[] more = {"房产建筑", "劳动人事", "刑事辩护"};
        // Ticks three more majors; the chip count climbs 3, 4, 5, and ticked copies the count for
        // the lambda.
        for (int i = 0; i < more.length; i++) {
            int ticked = 3 + i;
            find(majors, more[i]).performClick();
            TestSupport.await(() -> chips(majors) == ticked);
        }
        // A sixth tick is refused with a toast and the chips stay at five.
        find(majors, "刑事控告").performClick();
        TestSupport.await(() -> "擅长领域最多只能选择5项".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, chips(majors));
        majors.findViewById(R.id.saveTV).performClick();
        assertEquals("合同,婚姻家事,房产建筑,劳动人事,刑事辩护", text(edit, R.id.majorDomainNameTV));
    }

    @Test
    public void tradesStopAtSixPhotosAtThreeAndTheCardNumberIsChecked() throws Exception {
        SingleFragmentActivity centre = openPractice();
        EditProfessionalInfoActivity edit = Robolectric.buildActivity(EditProfessionalInfoActivity.class, edit(centre)).setup().get();
        edit.findViewById(R.id.tradeNameLL).performClick();
        View trades = popup();
        // Two saved trades plus five taps would make seven; the last tap is refused with a toast,
        // leaving six chips.
        for (String trade : new String[]{"互联网", "制造业", "医疗健康", "教育", "能源"}) {
            find(trades, trade).performClick();
        }
        assertEquals("最多只能选择6项", ShadowToast.getTextOfLatestToast());
        assertEquals(6, chips(trades));

        GridView photos = edit.findViewById(R.id.practiceGV);
        // The add tile always sits right after the photos, at position count - 1: 1 for the second
        // photo, 2 for the third.
        for (int count = 2; count <= 3; count++) {
            takePhoto(cell(photos, count - 1)); // the add tile
            int taken = count;
            TestSupport.await(() -> images(photos) == taken);
        }
        // With three photos the adapter holds three cells and no add tile.
        assertEquals(3, photos.getAdapter().getCount()); // no add tile once three are there
        // Tapping a photo asks before removing it; the positive button confirms.
        cell(photos, 0).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, images(photos));
        // Two photos plus the returned add tile make three cells again.
        assertEquals(3, photos.getAdapter().getCount()); // and the add tile is back

        ((EditText) edit.findViewById(R.id.practiceCardNoET)).setText("1110120001000000");
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请填写正确的执业证编号", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    /** A practice not saved yet (no id): the photo tapped in and uploaded shows in the grid. */
    @Test
    public void aPracticeWithNoIdYetShowsTheUploadedPhoto() throws Exception {
        // The editor is opened with no extras, so its practice comes from these cache entries, put
        // in beforehand.
        MemoryCache.getInstance().put("practice", new Practice());
        MemoryCache.getInstance().put("practiceImgs", "");
        EditProfessionalInfoActivity edit = Robolectric.setupActivity(EditProfessionalInfoActivity.class);
        takePhoto(edit.findViewById(R.id.practiceImgIV));
        GridView photos = edit.findViewById(R.id.practiceGV);
        // The grid's adapter may still be null until the upload answers, hence the null check
        // inside the await.
        TestSupport.await(() -> photos.getAdapter() != null && images(photos) == 1);
    }

    @Test
    public void aPracticeWithoutAreaOrAddressShowsNeither() throws Exception {
        SingleFragmentActivity centre = openPractice();
        Practice practice = new Practice();
        practice.setPracticeId("1");
        practice.setServiceArea(null);
        practice.setWorkAddress(null);
        ((ProfessionalFragment) PersonCentreTest.page(centre)).showPractice(practice, null, null, null);
        assertEquals("", text(centre, R.id.workAddressTV));
    }

    /** A signed-in lawyer whose practice the server holds, on the person centre's practice tab. */
    private static SingleFragmentActivity openPractice() throws Exception {
        MainActivity main = TestSupport.signIn();
        // The posted fields are what later asserts read back: two major ids, two trade ids, one
        // image file and a region code with a street.
        TestSupport.post("/lawyer/interface/changer-practice-info", "lawyerId", PrefsUtils.getLawyerId(),
                "practiceCardNo", "11101200010000001", "institution", "北京律师事务所", "serviceAreaCode", "330212",
                "majorDomainId", "101,102", "workAddress", "中山路1号", "tradeId", "1,2", "practiceImgs", "a1.jpg");
        SingleFragmentActivity centre = openFromMineTab(main);
        centre.findViewById(R.id.professionalTV).performClick();
        // The full address appearing shows the practice page finished loading.
        TestSupport.await(() -> "浙江省宁波市鄞州区中山路1号".equals(text(centre, R.id.workAddressTV)));
        return centre;
    }

    private static Intent edit(SingleFragmentActivity centre) {
        centre.findViewById(R.id.editTV).performClick();
        // started consumes the editor's intent from the queue.
        return started(centre, EditProfessionalInfoActivity.class);
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void tap(View wheel, int listId, int position) {
        ListView list = wheel.findViewById(listId);
        // Unlike pick, this does not idle the looper afterwards.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The photo view of the grid's cell at that position, as laid out on the screen. */
    private static View cell(GridView grid, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // GridView keeps only laid-out cells, so the child index is the position minus the first
        // visible one; idling first lets the layout catch up with new data.
        return grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.practiceImgIV);
    }

    /** The photos the editor's grid holds (its cells but the add tile). */
    private static int images(GridView grid) {
        int n = 0;
        try {
            // Calls getItem along the adapter until it throws; the add tile has no item behind it.
            // With two photos and the tile, getItem(2) throws and 2 is returned; with three photos
            // and no tile the loop ends at 3.
            for (; n < grid.getAdapter().getCount(); n++) {
                grid.getAdapter().getItem(n);
            }
        } catch (IndexOutOfBoundsException addTile) {
            // the cell after the photos is the add tile
        }
        return n;
    }

    /** The ticked items a tree popup shows above its tree. */
    private static int chips(View treePopup) {
        // Ticked items show as children of checkedVG above the tree.
        return ((ViewGroup) treePopup.findViewById(R.id.checkedVG)).getChildCount();
    }

    /** The view in the tree that shows exactly this text. */
    private static View find(View root, String text) {
        // Depth-first search returning the first match in child order; null if none, so a missing
        // label fails at the caller's click.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
