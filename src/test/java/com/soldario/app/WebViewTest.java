/*
 * Robolectric tests of WebViewActivity: its title bar, the back button walking page history past
 * redirect hops, the JavaScript prompt dialog, and the calls a page makes through the JavaScript
 * interface registered as "android". open() builds the page from the intent that was started and
 * reports the page start itself, using the URL from the intent's extras. The tests then drive
 * links and prompts straight through the shadow's WebViewClient and WebChromeClient. Bridge calls
 * go through onBridge, which posts them to a static HandlerThread and blocks until they return.
 * That thread is created on first use and quit after each test by stopBridge.
 */
package com.soldario.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldario.TestSupport;
import com.soldario.view.PhotoPickPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsPromptResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sollemex.library.ui.stack.ActivityStack;

import static com.soldario.fragment.TasksTabTest.expected;
import static com.soldario.fragment.TasksTabTest.shownList;
import static com.soldario.fragment.TasksTabTest.shows;
import static com.soldario.fragment.TasksTabTest.tapRow;
import static com.soldario.fragment.TasksTabTest.tasksTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** Stands in for the WebView's JavaBridge thread, a looper thread that lives as long as the page. */
    private static HandlerThread bridgeThread;

    /**
     * Lets a bridge call throw checked exceptions; onBridge catches whatever it throws and
     * rethrows it on the test thread.
     */
    interface BridgeCall {
        void run() throws Exception;
    }

    @Before
    public void forgetEarlierActivities() {
        // Runs before every test so that whatever ActivityStack still holds from an earlier test
        // is finished first.
        ActivityStack.finishAll();
    }

    @After
    public void stopBridge() {
        // Quits and clears the shared bridge thread, so the next test's first onBridge starts a
        // new one.
        quitBridge();
    }

    @Test
    public void taskPageFromTheTasksTabUploadsAPhotoForThePageAndFinishesWithResultOk() throws Exception {
        MainActivity main = tasksTab();
        shows(main, expected("lawyer-task-list", "EXECUTING"));
        // Tapping row 1 of the shown task list starts WebViewActivity; getNextStartedActivity
        // hands over that intent.
        tapRow(shownList(main), 1);
        WebViewActivity page = open(shadowOf(main).getNextStartedActivity());
        assertEquals(View.VISIBLE, page.findViewById(R.id.webViewHeadRL).getVisibility());
        assertEquals("任务详情", ((TextView) page.findViewById(R.id.titleTV)).getText().toString());

        // Leaves a JPEG in the public Pictures directory so the photo picker has a file to choose.
        putPicture();
        // openCamera runs on the bridge thread and the popup appears later on the main thread,
        // hence the await that follows.
        onBridge(() -> bridge(page).openCamera());
        TestSupport.await(() -> popup() != null && popup().isShowing());
        ((PhotoPickPopup) popup()).getPickPhotoButton().performClick();
        WebView web = page.findViewById(R.id.webView);
        // Once the picture is uploaded, the page is told through a javascript: URL calling
        // getContractImg with two word-character arguments.
        TestSupport.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:getContractImg("));
        Matcher m = Pattern.compile("javascript:getContractImg\\('(\\w+)','(\\w+)'\\)").matcher(shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl(), m.matches());
        // The two captured groups are joined as name.extension under the upload path; a 200 answer
        // shows the file reached the image server.
        HttpURLConnection c = (HttpURLConnection) new URL("http://images.app.example/static/uploadImg/"
                + m.group(1) + "." + m.group(2)).openConnection();
        assertEquals(200, c.getResponseCode());

        // A plain finish from the bridge closes the page with RESULT_OK.
        onBridge(() -> bridge(page).finish());
        TestSupport.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutATitleTheTitleBarHidesAndBackWalksTheHistoryThenCloses() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        String first = "http://www.app-host.example/lawyer/interface/lawyer-use-help";
        // An empty title is passed, which the head-bar check below expects to hide the title bar.
        WebViewActivity.startWebViewActivity(host, "", "GET", first);
        WebViewActivity page = open(shadowOf(host).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webView);
        assertEquals(View.GONE, page.findViewById(R.id.webViewHeadRL).getVisibility());
        assertEquals(first, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/a");
        // Of the three links followed, the middle one is a redirect hop, so the first back below
        // lands on /a rather than on the redirect, and the second lands on the first URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/redirect?to=b");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/b");
        page.findViewById(R.id.backIV).performClick();
        assertEquals("http://www.app-host.example/a", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.backIV).performClick();
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
        // With no earlier entry left, the third back finishes the activity instead of loading
        // anything.
        page.findViewById(R.id.backIV).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aDismissedPromptAnswersCancelAndBackPastOnlyRedirectHopsCloses() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.startWebViewActivity(host, "", "GET", "http://www.app-host.example/redirect?to=a");
        WebViewActivity page = open(shadowOf(host).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webView);
        // A result created through the shadow, whose cancellation can be read back with
        // wasCancelled.
        JsPromptResult answer = ShadowJsPromptResult.newInstance();
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "", "姓名", "", answer);
        // Cancelling the dialog, then idling the main looper so its cancel listener runs, must
        // cancel the prompt's result rather than confirm it.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(answer).wasCancelled());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/a");
        // The only entry before /a is the redirect that opened the page, so back skips it and
        // closes the page.
        page.findViewById(R.id.backIV).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void finishWithAMessageClosesWithResultOkOnlyOnceConfirmed() throws Exception {
        WebViewActivity page = pageWithBridge();
        // finish with a message first shows it in a dialog; the page stays open until the positive
        // button is clicked.
        onBridge(() -> bridge(page).finish("提交成功"));
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提交成功", shadowOf(dialog).getMessage().toString());
        assertFalse(page.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void callDialsFromTheLaunchSiteAndBridgeCallsFromAnotherSiteAreIgnored() throws Exception {
        WebViewActivity page = pageWithBridge();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, a call from the launch site starts an ACTION_DIAL intent whose
        // data is the number as a tel: URI.
        onBridge(() -> bridge(page).call("4008001234"));
        TestSupport.await(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        WebView web = page.findViewById(R.id.webView);
        // Starting a page on another host must make the three bridge calls below do nothing
        // visible: no started activity, no toast, no new popup.
        shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.elsewhere.example/page", null);
        // Kept so the identity check at the end shows that no newer popup was shown.
        PopupWindow before = popup();
        // Cleared so any toast raised by the calls below would show up as the latest.
        ShadowToast.reset();
        onBridge(() -> {
            bridge(page).call("4008001234");
            bridge(page).pay("{}");
            bridge(page).openCamera();
        });
        // Runs whatever the bridge calls posted to the main thread before the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(page).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(popup() == before);
    }

    /** A bridge page as the app opens it (POST, bridge on), its page started in the WebView. */
    static WebViewActivity pageWithBridge() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.startWebViewActivity(host, "任务详情", "POST",
                "https://www.legalservice.example/lawyer/interface/task-detail", null, true);
        return open(shadowOf(host).getNextStartedActivity());
    }

    /** Opens the started page; the WebView starts loading its URL (Robolectric's loads nothing). */
    public static WebViewActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so the WebView and its
        // clients are in place.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webView);
        // The URL sits under "url" in the Bundle stored with key WebViewActivity.TAG; an intent
        // without that Bundle makes the next line throw a NullPointerException.
        Bundle extras = intent.getBundleExtra(WebViewActivity.TAG);
        shadowOf(web).getWebViewClient().onPageStarted(web, extras.getString("url"), null);
        return page;
    }

    public static WebViewActivity.JsInterface bridge(WebViewActivity page) {
        // Takes the object the page registered under the name "android", cast to its interface
        // type.
        return (WebViewActivity.JsInterface) shadowOf((WebView) page.findViewById(R.id.webView)).getJavascriptInterface("android");
    }

    /** Runs a page's bridge call on the bridge thread, as the WebView does, and waits for it. */
    public static void onBridge(BridgeCall call) throws Exception {
        // Created on first use and reused by every later call until quitBridge.
        if (bridgeThread == null) {
            bridgeThread = new HandlerThread("JavaBridge");
            bridgeThread.start();
        }
        AtomicReference<Throwable> failure = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The call is posted to the bridge looper; the latch and the reference carry its
        // completion and any throwable back to the waiting test thread.
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure.set(t);
            } finally {
                done.countDown();
            }
        });
        // Waits with no timeout, until the call returns or throws.
        done.await();
        if (failure.get() != null) {
            // Wrapping in AssertionError makes an exception from the bridge call fail the test,
            // with the original as cause.
            throw new AssertionError(failure.get());
        }
    }

    public static void quitBridge() {
        if (bridgeThread != null) {
            // quitSafely lets messages already due run before the looper stops.
            bridgeThread.quitSafely();
            bridgeThread = null;
        }
    }

    static PopupWindow popup() {
        // The most recent PopupWindow shown anywhere in the application, or null if none was
        // shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void putPicture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // System.nanoTime in the name gives each call a new file, so earlier pictures are kept.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "IMG_" + System.nanoTime() + ".jpg"))) {
            // A blank 320 by 240 bitmap, compressed as JPEG at quality 90.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
