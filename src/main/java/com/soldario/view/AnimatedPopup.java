/*
 * A bottom popup that slides its inner layout in and out while fading the host activity's whole
 * window to a dim level and back. A caller first runs init with a ViewFactory, which builds the
 * content and names the inner layout to animate; showAtLocation and dismiss then animate that
 * layout. During each slide, a one-millisecond Timer posts fade steps to the handler, which sets
 * the window alpha. The shared fadeTimer and the ready and dismissing flags keep fades and slides
 * from overlapping. The context must be an Activity, because setWindowAlpha casts it to reach the
 * window.
 */
package com.soldario.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.soldario.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class AnimatedPopup extends PopupWindow {
    /**
     * createContent runs first with the system inflater, and its result goes to findPopLayout. The
     * view returned there must lie inside the content, because it is the one that slides, and its
     * top edge marks the tap-to-close area.
     */
    public interface ViewFactory {
        View createContent(LayoutInflater inflater);

        View findPopLayout(View content);
    }

    private Context context;
    private View contentView;
    private View popLayout;
    private View anchorView;
    /**
     * Each fade cancels any earlier timer before it starts its own, and the end of each slide
     * cancels the timer that is running.
     */
    private Timer fadeTimer;
    /**
     * Set to false from the start of a dismiss until its slide-out ends; while it is false,
     * showAtLocation does nothing.
     */
    private boolean ready = true;
    /**
     * Makes further dismiss calls do nothing while a slide-out is running, so the out-animation is
     * not restarted.
     */
    private boolean dismissing = false;
    /**
     * The amount of alpha removed at full dim, so 0.8 leaves the activity at 0.2.
     */
    private float dimAlpha = 0.8f;

    public AnimatedPopup(Context context) {
        super(context);
    }

    /**
     * Must run before any show or dismiss, because those read the context and the inner layout
     * stored here.
     */
    public void init(Context context, ViewFactory factory) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = factory.createContent(inflater);
        popLayout = factory.findPopLayout(contentView);

        setContentView(contentView);

        // The popup spans the full width and is only as tall as its content; it is focusable and
        // takes outside touches, with a transparent background drawable.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch above the popup layout closes the popup
                int top = popLayout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (y < top) {
                        AnimatedPopup.this.dismiss();
                    }
                }
                // Consumes every touch on the content view, including touches that land on the
                // inner layout.
                return true;
            }

        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Ignored while a dismiss is still animating, so a new show cannot overlap the slide-out.
        if (ready) {
            super.showAtLocation(parent, gravity, x, y);

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(AnimationUtils.loadAnimation(context,
                    R.anim.set_in_down));

            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (fadeTimer != null) {
                        fadeTimer.cancel();
                        fadeTimer = null;
                    }
                    // Each timer tick runs on the timer's own thread and only posts a step to the
                    // handler, so the window attributes are changed on the handler's looper.
                    fadeTimer = new Timer();
                    TimerTask fadeTask = new TimerTask() {
                        // The duration is in milliseconds, and count is the number of steps run,
                        // so with a 1 ms period the fade lasts about as long as the slide.
                        long duration = animation.getDuration();
                        long count = 0;

                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    count++;
                                    // After duration steps the timer stops itself; steps that were
                                    // already posted still run and are clamped below.
                                    if (count >= duration && fadeTimer != null) {
                                        fadeTimer.cancel();
                                        fadeTimer = null;
                                    }
                                    // Example: duration 300 and count 150 give 1 - 150*0.8/300 =
                                    // 0.6. At count 300 the alpha reaches 0.2, and stays there.
                                    float rate = count * dimAlpha;
                                    float alpha = 1.0f - rate / duration;
                                    if (alpha < 1.0f - dimAlpha)
                                        alpha = 1.0f - dimAlpha;
                                    setWindowAlpha(alpha);
                                }
                            });

                        }

                    };
                    fadeTimer.schedule(fadeTask, 0, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When the slide-in ends, no more ticks follow, and the alpha stays where it
                    // has got to.
                    if (fadeTimer != null) {
                        fadeTimer.cancel();
                        fadeTimer = null;
                    }

                }
            });
            popLayout.startAnimation(animationSet);
        }
    }

    @Override
    public void dismiss() {
        // While a slide-out is running, further calls return at once.
        if (!dismissing) {
            dismissing = true;
            ready = false;
            Animation out = AnimationUtils.loadAnimation(context,
                    R.anim.set_out_down);

            out.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (fadeTimer != null) {
                        fadeTimer.cancel();
                        fadeTimer = null;
                    }

                    fadeTimer = new Timer();
                    TimerTask fadeTask = new TimerTask() {
                        // The starting alpha is read when the task is built at the start of the
                        // slide-out, so the fade-back starts from whatever dim level the show
                        // reached.
                        long duration = animation.getDuration();
                        long count = 0;
                        WindowManager.LayoutParams lp = ((Activity) context)
                                .getWindow().getAttributes();

                        float startAlpha = lp.alpha;

                        @Override
                        public void run() {
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    count++;
                                    if (count >= duration && fadeTimer != null) {
                                        fadeTimer.cancel();
                                        fadeTimer = null;
                                    }
                                    // Example: startAlpha 0.2, duration 300 and count 150 give 0.2
                                    // + 150*0.8/300 = 0.6, and any value above 1 is held at 1.
                                    float rate = count * dimAlpha;
                                    float add = startAlpha + rate / duration;
                                    float alpha = add;
                                    if (add > 1.0f)
                                        alpha = 1.0f;
                                    setWindowAlpha(alpha);
                                }
                            });

                        }

                    };
                    fadeTimer.schedule(fadeTask, 0, 1);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Calls PopupWindow's dismiss directly, which removes the window without going
                    // through this override again.
                    AnimatedPopup.super.dismiss();

                    if (fadeTimer != null) {
                        fadeTimer.cancel();
                        fadeTimer = null;
                    }
                    // The slide-out may end before the fade's ticks have run; the steps still
                    // queued are dropped and the activity is shown undimmed.
                    handler.removeCallbacksAndMessages(null);
                    setWindowAlpha(1.0f);

                    // Clearing both flags lets the popup be shown and dismissed again.
                    ready = true;
                    dismissing = false;
                }
            });

            popLayout.startAnimation(out);
        }

    }

    /**
     * Changes the alpha of the whole activity window behind the popup, not the popup itself, by
     * writing the window's own attributes back.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow()
                .getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public void showAtBottom() {
        // The focused view, or the window's decor view when nothing has focus, is used only for its
        // window token. The popup goes to the bottom of the screen with no offset.
        Window window=((Activity)context).getWindow();
        View currentFocus = window.getCurrentFocus();
        showAtLocation(currentFocus != null ? currentFocus : window.getDecorView(),
                Gravity.BOTTOM, 0, 0);

    }

    /**
     * Adds no behaviour of its own and serves only for posting fade steps and clearing them. Built
     * with no looper argument, it is tied to the looper of the thread that constructs the popup.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };
}
