/*
 * Tests the qualification-photo screen. A newly registered lawyer with a saved name signs in and
 * lands on it. A camera photo and a gallery photo are each chosen through the popup picker and
 * uploaded at once. The agreement link opens the agreement web page, and once the agreement is
 * ticked, submit opens main. The server is then checked by registering again to read imgStatus and
 * by fetching the stored practice image. A second test checks that submit is enabled only while
 * the agreement is ticked and refuses to go on without photos.
 */
package com.soldario.app;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.ImageView;

import com.soldario.TestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: a lawyer with career information, signed in, sends the qualification photos. */
@RunWith(RobolectricTestRunner.class)
public class QualificationExaminationTest {

    @Test
    public void photosAreUploadedAtOnceAndSubmitOpensMain() throws Exception {
        String phone = SignInTest.newPhone();
        String id = SignInTest.newLawyer(phone).getString("lawyerId");
        // Saving a name without photos is what makes sign-in route to this screen instead of
        // career information.
        TestSupport.post("/lawyer/interface/save-simple-base", "lawyerId", id, "lawyerName", "冯律师");
        // The screen is built with the intent the sign-in opened, so it gets the same extras.
        QualificationExaminationActivity q = Robolectric.buildActivity(QualificationExaminationActivity.class, SignInTest.signIn(phone)).setup().get();
        // Granted before picking, so the camera path is not stopped by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pick(q, R.id.IDCodeImageIV, R.id.btn_take_photo);
        pick(q, R.id.professionalImageIV1, R.id.btn_pick_photo);

        q.findViewById(R.id.agreementTV).performClick();
        Intent page = shadowOf(q).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBundleExtra("WebViewActivity").getString("url").endsWith("/lawyer-register-agreement"));
        // Ticking the agreement enables submit; without it the click below would do nothing.
        q.agreementCheckBox.performClick();
        q.findViewById(R.id.submitBtn).performClick();
        assertEquals(MainActivity.class.getName(), SignInTest.awaitStarted(q).getComponent().getClassName());

        TestSupport.post("/lawyer/interface/send-sms", "lawyerPhone", phone);
        // A fresh SMS code lets register run again for the same phone, and its imgStatus is true
        // once both photos are stored on the server.
        assertTrue(new JSONObject(TestSupport.post("/lawyer/interface/regist-lawyer", "lawyerPhone", phone,
                "validcode", TestSupport.smsCode(phone))).getBoolean("imgStatus"));
        String practiceImg = new JSONObject(TestSupport.post("/lawyer/interface/lawyer-practice-info", "lawyerId", id)).getString("practiceImgs");
        // A 200 answer with a positive length shows the uploaded practice image was stored under
        // the name the server reports.
        HttpURLConnection photo = (HttpURLConnection) new URL("http://images.app.example/static/uploadImg/" + practiceImg).openConnection();
        assertEquals(200, photo.getResponseCode());
        assertTrue(photo.getContentLength() > 0);
    }

    @Test
    public void submitIsDisabledUntilTheAgreementIsTickedAndNeedsPhotos() {
        // Built without sign-in and without photos, so submit can only fail at the photo check.
        QualificationExaminationActivity q = Robolectric.setupActivity(QualificationExaminationActivity.class);
        Button submit = q.findViewById(R.id.submitBtn);
        assertFalse(submit.isEnabled());
        q.agreementCheckBox.performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("请添加执业证照片！", ShadowToast.getTextOfLatestToast());
        q.agreementCheckBox.performClick();
        assertFalse(submit.isEnabled());
        // Neither enabled nor disabled clicks started any screen.
        assertNull(shadowOf(q).getNextStartedActivity());
    }

    /** Taps a photo slot, then the picker's camera or gallery button; waits until the photo is uploaded and shown. */
    private static void pick(QualificationExaminationActivity q, int slot, int button) {
        ImageView view = q.findViewById(slot);
        view.performClick();
        // The picker is the latest popup window; its camera or gallery button is clicked inside
        // its content view.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
        TestSupport.await(() -> view.getDrawable() instanceof BitmapDrawable);
    }
}
