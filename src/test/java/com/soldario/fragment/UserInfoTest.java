/*
 * Drives the lawyer's basic-info page under Robolectric against the backend that TestSupport.post
 * reaches. Each test signs in, opens the personal centre from the mine tab, then builds the editor
 * activity from the intent the centre started, and hands the editor's result back with
 * returnResult so the centre reloads. Helpers shared with PersonCentreTest do the dialog picks,
 * the photo capture and the view reads. Server state carries across steps, so await polls until
 * the page shows what an earlier request wrote. The last test instead breaks a send-sms request
 * through a socket that TestSupport provides.
 */
package com.soldario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.Socket;

import com.soldario.TestSupport;
import com.soldario.app.EditPhoneActivity;
import com.soldario.app.EditUserInfoActivity;
import com.soldario.app.MainActivity;
import com.soldario.app.R;
import com.soldario.app.SingleFragmentActivity;
import com.soldario.util.PrefsUtils;
import com.soldario.view.pinchimageview.PinchViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.soldario.fragment.PersonCentreTest.openFromMineTab;
import static com.soldario.fragment.PersonCentreTest.pick;
import static com.soldario.fragment.PersonCentreTest.returnResult;
import static com.soldario.fragment.PersonCentreTest.started;
import static com.soldario.fragment.PersonCentreTest.takePhoto;
import static com.soldario.fragment.PersonCentreTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the basic-info page, its editor (EditUserInfoActivity) and the phone change (EditPhoneActivity). */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void basicInfoIsEditedSavedAndShown() throws Exception {
        MainActivity main = TestSupport.signIn();
        // Seeds the profile on the server before the centre opens, so its first load shows known
        // values: BACHELOR education and no judicial experience.
        TestSupport.post("/lawyer/interface/changer-base-info", "lawyerId", PrefsUtils.getLawyerId(),
                "lawyerEmail", "li@law.com", "lawyerEducation", "BACHELOR", "hasJudicial", "NO", "lawyerIntroduce", "十年执业");
        SingleFragmentActivity centre = openFromMineTab(main);
        // The centre loads asynchronously; once the mapped education label appears, the other
        // fields of the same response can be checked without waiting again.
        TestSupport.await(() -> "本科".equals(text(centre, R.id.educationTV)));
        assertEquals("审核通过", text(centre, R.id.lawyerStateTV));
        // An approved account shows its state in green with the approved auth icon.
        assertEquals(Color.GREEN, ((TextView) centre.findViewById(R.id.lawyerStateTV)).getCurrentTextColor());
        assertEquals(R.mipmap.ic_auth_yes, authIcon(centre));

        centre.findViewById(R.id.editTV).performClick();
        // started returns the intent the centre launched; reusing it for buildActivity gives the
        // editor its extras and lets returnResult route the result back to the centre later.
        Intent editIntent = started(centre, EditUserInfoActivity.class);
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, editIntent).setup().get();
        // The editor pre-fills from the seeded profile, showing that the extras carried the
        // current data.
        assertEquals("li@law.com", text(edit, R.id.emailET));
        ((EditText) edit.findViewById(R.id.emailET)).setText("li@lawfirm.cn");
        edit.findViewById(R.id.educationLL).performClick();
        // pick chooses by position in the dialog just opened; the labels these positions map to
        // are asserted on the centre after saving.
        pick(2); // 硕士
        edit.findViewById(R.id.experienceLL).performClick();
        pick(0); // 是
        edit.findViewById(R.id.GovLL).performClick();
        pick(0); // 是
        ((EditText) edit.findViewById(R.id.introduceET)).setText("十五年执业");
        ImageView photo = edit.findViewById(R.id.educationImgIV);
        takePhoto(photo);
        TestSupport.await(() -> photo.getDrawable() instanceof BitmapDrawable); // uploaded, then shown
        edit.findViewById(R.id.saveTV).performClick();
        // Delivers the editor's result to the centre, which triggers the reload awaited next.
        returnResult(edit, editIntent, centre);

        TestSupport.await(() -> "li@lawfirm.cn".equals(text(centre, R.id.emailTV)));
        assertEquals("硕士", text(centre, R.id.educationTV));
        assertEquals("是", text(centre, R.id.experienceTV));
        assertEquals("是", text(centre, R.id.GovTV));
        assertEquals("十五年执业", text(centre, R.id.introduceTV));
        assertEquals(R.mipmap.ic_auth_no, authIcon(centre)); // a new photo waits for its audit

        centre.findViewById(R.id.educationIV).performClick();
        Intent zoom = started(centre, PinchViewActivity.class);
        // The zoom viewer receives the full remote URL, whose file name is 32 hex digits assigned
        // by the upload rather than the local file name.
        assertTrue(zoom.getStringExtra("url"),
                zoom.getStringExtra("url").matches("http://images\\.service\\.example/static/uploadImg/[0-9a-f]{32}\\.jpg"));
        // Building the viewer from that intent checks that it starts with the URL extra without
        // throwing.
        Robolectric.buildActivity(PinchViewActivity.class, zoom).setup();
    }

    @Test
    public void phoneIsChangedBySmsCode() throws Exception {
        SingleFragmentActivity centre = openFromMineTab(TestSupport.signIn());
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));
        centre.findViewById(R.id.changePhoneTV).performClick();
        Intent phoneIntent = started(centre, EditPhoneActivity.class);
        EditPhoneActivity edit = Robolectric.buildActivity(EditPhoneActivity.class, phoneIntent).setup().get();
        // Builds an 11-digit number starting with 15: 100000000 plus at most 899999998 keeps the
        // suffix at exactly nine digits (100000000 to 999999998), so repeated runs rarely reuse a
        // number.
        String phone = "15" + (100000000L + (long) (Math.random() * 899999999L));
        ((EditText) edit.findViewById(R.id.phoneNuminfoTV)).setText(phone);
        edit.findViewById(R.id.sendMsgTV).performClick();
        // The server holds a code only once send-sms has succeeded; hasCode turns a failed lookup
        // into false so await keeps polling.
        TestSupport.await(() -> hasCode(phone));
        // Lets the editor finish handling the send-sms reply before the code is entered and next
        // is clicked.
        TestSupport.settle();
        ((EditText) edit.findViewById(R.id.msgCodeET)).setText(TestSupport.smsCode(phone));
        edit.findViewById(R.id.nextTV).performClick();
        returnResult(edit, phoneIntent, centre);
        // The editor has to end with RESULT_OK; the centre then shows the new number.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        TestSupport.await(() -> phone.equals(text(centre, R.id.phoneTV)));
    }

    @Test
    public void theEditorsRefuseWhatTheyCannotSave() throws Exception {
        SingleFragmentActivity centre = openFromMineTab(TestSupport.signIn());
        TestSupport.await(() -> "李律师".equals(text(centre, R.id.nameTV)));

        centre.findViewById(R.id.editTV).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class,
                started(centre, EditUserInfoActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.emailET)).setText("li.example");
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请输入正确的邮箱号", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.emailET)).setText("li@lawfirm.cn");
        edit.findViewById(R.id.saveTV).performClick();
        assertEquals("请选择学历", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        centre.findViewById(R.id.changePhoneTV).performClick();
        EditPhoneActivity phoneEdit = Robolectric.buildActivity(EditPhoneActivity.class,
                started(centre, EditPhoneActivity.class)).setup().get();
        String phone = "15" + (100000000L + (long) (Math.random() * 899999999L));
        ((EditText) phoneEdit.findViewById(R.id.phoneNuminfoTV)).setText("2" + phone.substring(1));
        phoneEdit.findViewById(R.id.sendMsgTV).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        ((EditText) phoneEdit.findViewById(R.id.phoneNuminfoTV)).setText(phone);
        ((EditText) phoneEdit.findViewById(R.id.msgCodeET)).setText("123456");
        phoneEdit.findViewById(R.id.nextTV).performClick();
        // Next is refused when no code was requested yet, even with six digits typed.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        phoneEdit.findViewById(R.id.sendMsgTV).performClick();
        TestSupport.await(() -> hasCode(phone));
        TestSupport.settle();
        // Chooses a six-digit code that is certain to differ from the real one.
        String wrong = TestSupport.smsCode(phone).equals("123456") ? "654321" : "123456";
        ((EditText) phoneEdit.findViewById(R.id.msgCodeET)).setText(wrong);
        phoneEdit.findViewById(R.id.nextTV).performClick();
        // The wrong-code answer comes from the server, so its toast is awaited rather than
        // asserted at once.
        TestSupport.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phoneEdit.isFinishing());
    }

    /** The phone screen is left while send-sms is under way; the request then fails. */
    @Test
    public void aSendSmsFailingAfterThePhoneScreenIsLeftIsQuiet() throws Exception {
        // Built without an intent, since only the number field and the send button are used.
        ActivityController<EditPhoneActivity> screen = Robolectric.buildActivity(EditPhoneActivity.class).setup();
        TextView send = screen.get().findViewById(R.id.sendMsgTV);
        ((EditText) screen.get().findViewById(R.id.phoneNuminfoTV)).setText("15912345678");
        // The lambda accepts the send-sms request, destroys the screen while that request is
        // pending, then closes both sockets so the request fails after the activity is gone.
        TestSupport.throughSocket(broken -> {
            send.performClick();
            Socket request = broken.accept();
            screen.pause().stop().destroy();
            broken.close();
            request.close();
        });
        TestSupport.settle();
        // The button keeps its initial label, and nothing was thrown while the failure was
        // handled.
        assertEquals("获取验证码", send.getText().toString());
    }

    /**
     * Reads, through the drawable's Robolectric shadow, which mipmap resource the auth icon was
     * created from.
     */
    private static int authIcon(Activity centre) {
        return shadowOf(((ImageView) centre.findViewById(R.id.authIV)).getDrawable()).getCreatedFromResId();
    }

    /**
     * smsCode may throw while no code exists yet; a null and an exception both count as not yet
     * sent.
     */
    private static boolean hasCode(String phone) {
        try {
            return TestSupport.smsCode(phone) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
