/*
 * Drives library UI pieces directly, as a caller would: an input limited by length, stack lookups
 * for popup fragments, an animated ring drawable, web view URL building and a cached download. The
 * drawable tests schedule frames through the shared callback on the main looper and advance that
 * looper by fixed durations. This makes progress values predictable at each checkpoint.
 */
package sollemex.library.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import sollemex.library.R;
import sollemex.library.http.DownloadCallback;
import sollemex.library.http.HttpRequest;
import sollemex.library.http.ServerConfig;
import sollemex.library.ui.base.PopupFragment;
import sollemex.library.ui.common.WebViewFragment;
import sollemex.library.ui.drawable.CircleProgressDrawable;
import sollemex.library.ui.input.LimitedInputView;
import sollemex.library.ui.stack.ActivityStack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Library pieces nothing in the app calls, as a caller would use them. */
@RunWith(RobolectricTestRunner.class)
public class OtherPiecesTest {

    @Test
    public void limitedInputCutsTextAtItsMaximumAndCounts() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        LimitedInputView input = LimitedInputView.create(RuntimeEnvironment.getApplication(), container);
        input.setMaxLength(10);
        EditText edit = container.findViewById(R.id.input_edit_text);
        // Twelve characters exceed the limit of ten, so the view keeps the first ten, puts the
        // cursor at 10, and the count label reads length/maximum.
        edit.append("123456789012");
        assertEquals("1234567890", input.getText());
        assertEquals(10, edit.getSelectionEnd());
        assertEquals("10/10", ((TextView) container.findViewById(R.id.text_num_text_view)).getText().toString());
    }

    @Test
    public void limitedInputWithoutAMaximumKeepsItsText() {
        FrameLayout container = new FrameLayout(RuntimeEnvironment.getApplication());
        LimitedInputView input = LimitedInputView.create(RuntimeEnvironment.getApplication(), container);
        ((EditText) container.findViewById(R.id.input_edit_text)).append("abc");
        assertEquals("abc", input.getText());
    }

    @Test
    public void activityStackFindsNoFragmentThatNoPopupHosts() {
        // With no activity hosting a popup, lookups from the top and from the bottom of the stack
        // both return null.
        assertNull(ActivityStack.findTopFragment(PopupFragment.class));
        assertNull(ActivityStack.findBottomFragment(PopupFragment.class));
    }

    /** The drawable's frames run through its callback, as a view attached to a window runs them. */
    private final Drawable.Callback callback = new Drawable.Callback() {
        // Frames are posted with the drawable as token, so unscheduleDrawable can remove them by
        // the same token.
        final Handler main = new Handler(Looper.getMainLooper());

        @Override
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            // postAtTime takes uptime millis, the same clock the drawable's schedule times use, so
            // idleFor runs frames in time order.
            main.postAtTime(what, who, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            main.removeCallbacks(what, who);
        }
    };

    @Test
    public void circleProgressAnimatesToTheStartOfItsRange() {
        CircleProgressDrawable ring = new CircleProgressDrawable();
        ring.setCallback(callback);
        ring.setProgressRange(0.2f, 0.7f, true);
        // Progress starts at 0 and moves only as frames run.
        assertEquals(0f, ring.getProgress(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After 200 ms the animation is on its way to the range start of 0.2 and has not passed
        // it.
        assertTrue(ring.getProgress() > 0f && ring.getProgress() <= 0.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds later the animation has settled exactly on 0.2.
        assertEquals(0.2f, ring.getProgress(), 0f);
    }

    @Test
    public void circleProgressSetWithoutAnimationStopsTheRunningOne() {
        CircleProgressDrawable ring = new CircleProgressDrawable();
        ring.setCallback(callback);
        ring.setProgressRange(0.2f, 0.7f, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ring.setProgress(0.9f, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds of frames leave 0.9 in place, so the animation started earlier no
        // longer moves progress.
        assertEquals(0.9f, ring.getProgress(), 0f);
    }

    @Test
    public void circleProgressRangeSetWithoutAnimationDrawsBothArcs() {
        CircleProgressDrawable ring = new CircleProgressDrawable();
        ring.setBounds(0, 0, 200, 200);
        // Without animation the range applies at once, with no callback needed.
        ring.setProgressRange(0.2f, 0.7f, false);
        List<Float> sweeps = new ArrayList<>();
        ring.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                sweeps.add(sweepAngle);
            }
        });
        assertEquals(2, sweeps.size());
        // The second arc sweeps 180 degrees, which is the range width 0.7 - 0.2 = 0.5 of 360.
        assertEquals(180f, sweeps.get(1), 0.01f);
    }

    @Test
    public void webViewUrlsKeepPostParametersOutOfTheUrl() {
        StringBuilder url = new StringBuilder();
        String body = new WebViewFragment().buildUrl(ServerConfig.getDefault(), "/pay?x=1", true,
                new String[]{"a", "1", "b", "x y"}, true, url);
        // The parameter pairs come back as a form body, encoded so that "x y" becomes x+y, and
        // they are not in the URL.
        assertEquals("a=1&b=x+y", body);
        // A relative path resolves against the default config's base URL, its query is kept, and a
        // number is appended after &.
        assertTrue(url.toString(), url.toString().matches("http://www\\.server\\.example/pay\\?x=1&\\d+"));
        body = new WebViewFragment().buildUrl(ServerConfig.getDefault(), "http://www.other.example/p", false,
                new String[]{"a", "1"}, true, url);
        assertEquals("a=1", body);
        // For this absolute URL the pairs appear in the query as well as in the returned body,
        // followed by & and a number.
        assertTrue(url.toString(), url.toString().matches("http://www\\.other\\.example/p\\?a=1&\\d+"));
    }

    @Test
    public void cachedDownloadCompletesAndDismissesItsProgressDialog() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.txt");
        // The download is expected to end with this existing cached file.
        assertTrue(cached.createNewFile());
        final File[] got = new File[1];
        HttpRequest.download("/cached.txt").showProgress(Robolectric.setupActivity(Activity.class), "下载中")
                .setListener(new DownloadCallback() {
                    @Override
                    public void onComplete(File file) {
                        got[0] = file;
                    }
                }).start();
        // The check runs right after start, so the cached case must call onComplete before start
        // returns.
        assertEquals(cached, got[0]);
        // The progress dialog opened for the download is dismissed once it completes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
