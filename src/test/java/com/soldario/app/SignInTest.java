/*
 * Drives the launcher screen. On start it downloads the region dictionary into data.txt and sets
 * the loaddata flag. When isLogined and a saved lawyer are present it signs in by itself after the
 * dictionary is in, passing push extras through to main. Sign-in by hand sends an SMS code, counts
 * down on the send button, and routes by the lawyer's state. The error paths covered are an empty
 * or malformed phone, a missing code, a send-sms connection dropped mid-request and a dictionary
 * response with success false. The last two are served through a local socket from
 * TestSupport.throughSocket. newPhone, newLawyer, signIn and awaitStarted are shared with other
 * tests.
 */
package com.soldario.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.soldario.MyApplication;
import com.soldario.TestSupport;
import com.soldario.entity.Lawyer;
import com.soldario.util.FileUtil;
import com.soldario.util.PrefsUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 (start, dictionary, auto sign-in) and J2 (sign-in by phone and SMS code) on the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void startDownloadsTheDictionaryAndSignsASavedLawyerInByItself() throws Exception {
        WeiXinLoginActivity first = Robolectric.setupActivity(WeiXinLoginActivity.class);
        // The loaddata flag turns true once the dictionary has been saved.
        TestSupport.await(() -> PrefsUtils.getBoolean("loaddata", false));
        assertTrue(new JSONObject(FileUtil.readFile("data.txt")).getJSONArray("provices").length() > 0);
        // No lawyer is saved yet, so the launcher stays put.
        assertNull(shadowOf(first).getNextStartedActivity());

        JSONObject lawyer = newLawyer(newPhone());
        TestSupport.post("/lawyer/interface/save-simple-base", "lawyerId", lawyer.getString("lawyerId"), "lawyerName", "周律师");
        PrefsUtils.putString("lawyer", lawyer.toString());
        PrefsUtils.putBoolean("isLogined", true);
        // Clears the in-memory lawyer; the saved JSON was fetched before the name was saved, so
        // the name checked at the end must come from the auto sign-in.
        MyApplication.setLawyer(null);
        Intent push = new Intent(RuntimeEnvironment.getApplication(), WeiXinLoginActivity.class)
                .putExtra("messageType", "MSG_NOTICE").putExtra("messageId", "41").putExtra("params", new String[]{"7", "LAWSUIT"});
        // Push extras given to the launcher must reach main unchanged.
        Intent main = awaitStarted(Robolectric.buildActivity(WeiXinLoginActivity.class, push).setup().get());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("MSG_NOTICE", main.getStringExtra("messageType"));
        assertEquals("41", main.getStringExtra("messageId"));
        assertArrayEquals(new String[]{"7", "LAWSUIT"}, main.getStringArrayExtra("params"));
        assertEquals("周律师", MyApplication.getLawyer().getLawyerName());
    }

    @Test
    public void autoSignInNeedsIsLoginedAndWaitsForTheDictionary() throws Exception {
        // A saved lawyer without the isLogined flag must not sign in automatically.
        PrefsUtils.putString("lawyer", newLawyer(newPhone()).toString());
        WeiXinLoginActivity notLogined = Robolectric.setupActivity(WeiXinLoginActivity.class);
        TestSupport.await(() -> PrefsUtils.getBoolean("loaddata", false));
        // Lets any late start happen before asserting that none did.
        TestSupport.settle();
        assertNull(shadowOf(notLogined).getNextStartedActivity());

        // Clearing loaddata forces a new download, so the wait dialog shows and the auto sign-in
        // waits for it.
        PrefsUtils.putBoolean("loaddata", false);
        PrefsUtils.putBoolean("isLogined", true);
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("资源下载中...", shadowOf(dialog).getMessage().toString());
        assertEquals(MainActivity.class.getName(), awaitStarted(login).getComponent().getClassName());
        // The wait dialog is dismissed once the download ends and main opens.
        assertFalse(dialog.isShowing());
        assertTrue(PrefsUtils.getBoolean("loaddata", false));
    }

    @Test
    public void signInByPhoneAndSmsCodeSavesTheLawyerAndOpensCareerInformation() throws Exception {
        String phone = newPhone();
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneET)).setText(phone);
        Button send = login.findViewById(R.id.sendMsgTV);
        send.performClick();
        // While counting down the button reads a seconds-left text and cannot be clicked.
        TestSupport.await(() -> send.getText().toString().endsWith("秒后重发") && !send.isClickable());
        // Lets the send-sms request finish so the code can be read from the server.
        TestSupport.settle();
        ((EditText) login.findViewById(R.id.msgCodeET)).setText(TestSupport.smsCode(phone));
        login.findViewById(R.id.loginBtn).performClick();
        Intent next = awaitStarted(login);
        assertEquals(CareerInformationActivity.class.getName(), next.getComponent().getClassName());
        Lawyer saved = PrefsUtils.loadObject("lawyer", Lawyer.class);
        assertEquals(phone, saved.getLawyerPhone());
        // The same id must be saved as the lawyer id, as the account, and in the application's
        // lawyer.
        assertEquals(saved.getLawyerId(), PrefsUtils.getLawyerId());
        assertEquals(saved.getLawyerId(), PrefsUtils.getString("account"));
        assertEquals(saved.getLawyerId(), MyApplication.getLawyer().getLawyerId());
    }

    @Test
    public void signInRoutesByStatusAndImgStatus() throws Exception {
        String phone = newPhone();
        String id = newLawyer(phone).getString("lawyerId");
        TestSupport.post("/lawyer/interface/save-simple-base", "lawyerId", id, "lawyerName", "吴律师");
        // A named lawyer without card images goes to the qualification screen; once images are
        // stored, the same sign-in goes to main.
        assertEquals(QualificationExaminationActivity.class.getName(), signIn(phone).getComponent().getClassName());
        TestSupport.post("/lawyer/interface/upload-card-img", "lawyerId", id, "practiceImg", "p.jpg", "lawyerIdCardImg", "i.jpg");
        assertEquals(MainActivity.class.getName(), signIn(phone).getComponent().getClassName());
    }

    @Test
    public void phoneIsRefusedWhenEmptyOrMalformed() {
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        Button send = login.findViewById(R.id.sendMsgTV);
        send.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.phoneET)).setText("2381234567");
        send.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.loginBtn).performClick();
        // Login checks the phone format too, before it looks at any code.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // No countdown started, so the button keeps its initial label.
        assertEquals("获取验证码", send.getText().toString());
    }

    @Test
    public void loginWithoutACodeIsRefused() {
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneET)).setText(newPhone());
        login.findViewById(R.id.loginBtn).performClick();
        // No code was requested yet.
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.sendMsgTV).performClick();
        TestSupport.settle();
        login.findViewById(R.id.loginBtn).performClick();
        // A code was requested but the field is empty.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void countdownIsRestoredWhenSendSmsFails() throws Exception {
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneET)).setText(newPhone());
        Button send = login.findViewById(R.id.sendMsgTV);
        // The network breaks while send-sms is under way: the connection is taken, then dropped.
        TestSupport.throughSocket(broken -> {
            send.performClick();
            // Accepting takes the app's send-sms connection; both sockets are closed only after
            // the countdown has started, so the failure hits mid-countdown.
            Socket request = broken.accept();
            TestSupport.await(() -> send.getText().toString().endsWith("秒后重发") && !send.isClickable());
            broken.close();
            request.close();
        });
        // The failure makes the button clickable again.
        TestSupport.await(() -> send.isClickable());
        // Waits past one second and runs the main looper, so a countdown tick still pending would
        // change the label; the label must stay at its initial text.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取验证码", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void aRefusedDictionaryClosesTheWaitDialogAndSaysSo() throws Exception {
        PrefsUtils.putString("lawyer", newLawyer(newPhone()).toString());
        PrefsUtils.putBoolean("isLogined", true);
        byte[] refusal = "{\"success\":false}".getBytes("UTF-8");
        TestSupport.throughSocket(server -> {
            Robolectric.setupActivity(WeiXinLoginActivity.class);
            try (Socket request = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8"));
                // Reads the request headers up to the blank line before answering.
                while (!in.readLine().isEmpty()) {
                }
                // A minimal HTTP reply whose Content-Length matches the refusal body and which
                // closes the connection afterwards.
                request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + refusal.length
                        + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                request.getOutputStream().write(refusal);
            }
        });
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestSupport.await(() -> !dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("资源获取失败"));
        // The flag stays false, so the next start downloads again.
        assertFalse(PrefsUtils.getBoolean("loaddata", false));
    }

    static String newPhone() {
        // 100000000 plus a random value in [0, 899999999) gives nine digits in [100000000,
        // 999999999); prefixed with "13" that is an 11-digit number.
        return "13" + (100000000L + (long) (Math.random() * 899999999L));
    }

    /** A lawyer the stand-in server knows by this phone (registered there as the app does), without career information. */
    static JSONObject newLawyer(String phone) throws Exception {
        // Requests a code first, so the server has a code for this phone for the registration
        // below.
        TestSupport.post("/lawyer/interface/send-sms", "lawyerPhone", phone);
        return new JSONObject(TestSupport.post("/lawyer/interface/regist-lawyer", "lawyerPhone", phone,
                "validcode", TestSupport.smsCode(phone), "mobileType", "ANDROID")).getJSONObject("lawyer");
    }

    /** Signs in on the launcher by phone and SMS code as a person does; answers the intent of the screen it opens. */
    static Intent signIn(String phone) throws Exception {
        WeiXinLoginActivity login = Robolectric.setupActivity(WeiXinLoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneET)).setText(phone);
        login.findViewById(R.id.sendMsgTV).performClick();
        // Lets send-sms finish so a code exists before it is read.
        TestSupport.settle();
        ((EditText) login.findViewById(R.id.msgCodeET)).setText(TestSupport.smsCode(phone));
        login.findViewById(R.id.loginBtn).performClick();
        return awaitStarted(login);
    }

    static Intent awaitStarted(android.app.Activity activity) {
        // Peek waits without taking the intent; get then removes it, so a later call sees the next
        // started activity.
        TestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
