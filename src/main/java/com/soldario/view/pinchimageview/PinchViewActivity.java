/*
 * Shows one picture full screen on black. start records the screen rectangle of the tapped
 * ImageView and passes it in the Intent with the URL; onCreate builds the view, lets showPicture
 * fill it, then animates the picture from that rectangle to full size. From then on, touches on
 * the root feed a scale detector, which clamps pinch zoom between 1 and 4, and a gesture detector,
 * which drags the picture while zoomed and finishes on a single tap. Subclasses override
 * showPicture to supply another image source.
 */
package com.soldario.view.pinchimageview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * 查看大图：从原图所在位置放大到全屏，双指缩放，放大后可拖动，单击关闭。
 */
public class PinchViewActivity extends Activity {
    protected ImageView imageView;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Shows url full screen, growing from where view sits on the screen.
     */
    public static void start(Activity activity, ImageView view, String url) {
        Rect rect = new Rect();
        // Takes only the visible part of the view, in window coordinates; onCreate later subtracts
        // the new root's screen position from it.
        view.getGlobalVisibleRect(rect);
        Intent intent = new Intent(activity, PinchViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("rect", rect);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(this);
        root.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        showPicture();

        final Rect rect = getIntent().getParcelableExtra("rect");
        if (rect != null) {
            // Posted so it runs after layout, when imageView has its real width and height; before
            // that they are zero and the scale factors below would be meaningless.
            root.post(new Runnable() {
                @Override
                public void run() {
                    // Starts on the rect the picture was tapped in, then grows to the whole screen.
                    int[] location = new int[2];
                    root.getLocationOnScreen(location);
                    // A top-left pivot lets scale and translation put the view's corner exactly on
                    // the rect's corner. Example: a 200x100 rect over a 1000x2000 view gives
                    // scales 0.2 and 0.05.
                    imageView.setPivotX(0);
                    imageView.setPivotY(0);
                    imageView.setScaleX((float) rect.width() / imageView.getWidth());
                    imageView.setScaleY((float) rect.height() / imageView.getHeight());
                    imageView.setTranslationX(rect.left - location[0]);
                    imageView.setTranslationY(rect.top - location[1]);
                    imageView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0)
                            .setDuration(300).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Once the animation ends, the pivot moves to the centre so that pinch
                            // zoom grows around the middle of the screen.
                            imageView.setPivotX(imageView.getWidth() / 2f);
                            imageView.setPivotY(imageView.getHeight() / 2f);
                        }
                    });
                }
            });
        }

        scaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Between the fitted size and four times it; back at the fitted size it is centred.
                float scale = Math.max(1f, Math.min(imageView.getScaleX() * detector.getScaleFactor(), 4f));
                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                // The clamp returns exactly 1f at the lower bound, so this equality test holds
                // whenever the picture is back at its fitted size, and any drag offset is dropped.
                if (scale == 1f) {
                    imageView.setTranslationX(0);
                    imageView.setTranslationY(0);
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging moves the picture only while it is zoomed in.
                if (imageView.getScaleX() > 1f) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // subtracting them moves the picture along with the finger.
                    imageView.setTranslationX(imageView.getTranslationX() - distanceX);
                    imageView.setTranslationY(imageView.getTranslationY() - distanceY);
                }
                return true;
            }
        });
        // The fixed root takes the touches, so moving the picture does not move their coordinates.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                // Returning true keeps the whole gesture coming to the root, so both detectors see
                // every event.
                return true;
            }
        });
    }

    /**
     * Loads the picture at the "url" extra.
     */
    protected void showPicture() {
        Glide.with(this).load(getIntent().getStringExtra("url")).into(imageView);
    }
}
