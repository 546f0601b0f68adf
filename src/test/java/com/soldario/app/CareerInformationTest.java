/*
 * Tests the career information form: a lawyer signed in through SignInTest fills in name, ID card,
 * licence number, institution and phone, has an SMS code sent, and moves on to the qualification
 * step, with the values stored both in MyApplication and on the server. A second test shows that a
 * bad ID card, a short licence number and a short phone are each refused by a toast, and no
 * activity is started.
 */
package com.soldario.app;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.entity.Lawyer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J3: a new lawyer, signed in, fills in the career information. */
@RunWith(RobolectricTestRunner.class)
public class CareerInformationTest {

    @Test
    public void careerInformationIsSavedAndLeadsToQualification() throws Exception {
        String phone = SignInTest.newPhone();
        // The intent that SignInTest.signIn answers for this phone starts the form, as it would
        // after a real sign-in.
        CareerInformationActivity career = Robolectric.buildActivity(CareerInformationActivity.class, SignInTest.signIn(phone)).setup().get();
        fill(career, "郑律师", "11010119800101001X", "11101200010000001", "北京律师事务所", phone);
        Button send = career.findViewById(R.id.sendMsgTV);
        send.performClick();
        // Sending turns the button into a countdown ending in 秒后重发 and makes it unclickable;
        // settle then waits for the SMS request itself, so smsCode reads the code just sent.
        TestSupport.await(() -> send.getText().toString().endsWith("秒后重发") && !send.isClickable());
        TestSupport.settle();
        ((EditText) career.findViewById(R.id.msgCodeET)).setText(TestSupport.smsCode(phone));
        career.findViewById(R.id.nextTV).performClick();
        Intent next = SignInTest.awaitStarted(career);
        assertEquals(QualificationExaminationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("郑律师", MyApplication.getLawyer().getLawyerName());
        // Reads the record back from the server by lawyer id, so the test shows that the values
        // reached the server and not only MyApplication.
        JSONObject saved = new JSONObject(TestSupport.post("/lawyer/interface/lawyer-base-info",
                "lawyerId", MyApplication.getLawyer().getLawyerId())).getJSONObject("lawyer");
        assertEquals("郑律师", saved.getString("lawyerName"));
        assertEquals("11010119800101001X", saved.getString("lawyerIdCard"));
    }

    @Test
    public void idCardLicenceNumberAndPhoneAreChecked() {
        // An empty Lawyer lets the form open without a sign-in intent; each check below fails
        // before any request is sent.
        MyApplication.setLawyer(new Lawyer());
        CareerInformationActivity career = Robolectric.setupActivity(CareerInformationActivity.class);
        // The ID card differs from the accepted one only in two of its digits (13 where the
        // accepted one has 01).
        fill(career, "郑律师", "11010119801301001X", "11101200010000001", "北京律师事务所", "13800000000");
        career.findViewById(R.id.nextTV).performClick();
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        // The licence number has 16 digits, one fewer than the 17 accepted elsewhere.
        fill(career, "郑律师", "11010119800101001X", "1110120001000000", "北京律师事务所", "13800000000");
        career.findViewById(R.id.nextTV).performClick();
        assertEquals("请填写正确的执业证编号", ShadowToast.getTextOfLatestToast());
        // The phone has 10 digits instead of 11; this check runs on the send button, not on next.
        fill(career, "郑律师", "11010119800101001X", "11101200010000001", "北京律师事务所", "1380000000");
        career.findViewById(R.id.sendMsgTV).performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // After the queue settles, the button still reads 获取验证码, which shows no countdown started.
        TestSupport.settle();
        assertEquals("获取验证码", ((Button) career.findViewById(R.id.sendMsgTV)).getText().toString());
        assertNull(shadowOf(career).getNextStartedActivity());
    }

    private static void fill(CareerInformationActivity career, String name, String idCard, String licence, String institution, String phone) {
        ((EditText) career.findViewById(R.id.reallyNameET)).setText(name);
        ((EditText) career.findViewById(R.id.IDCodeET)).setText(idCard);
        ((EditText) career.findViewById(R.id.professionalNumET)).setText(licence);
        ((EditText) career.findViewById(R.id.VocationalET)).setText(institution);
        ((EditText) career.findViewById(R.id.phoneNuminfoTV)).setText(phone);
    }
}
