/*
 * Draws a circular progress ring: a background circle, a primary arc, and a secondary arc that
 * continues from where the primary arc ends. setProgress and setProgressRange either set the
 * values at once or start the inner ProgressAnimator. That animator runs itself every FRAME_DELAY
 * milliseconds through scheduleSelf, which works only while a callback is set on the drawable.
 * Setters redraw through invalidateSelf, and the alpha set on the drawable is combined with each
 * color's own alpha.
 */
package sollemex.library.ui.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircleProgressDrawable extends Drawable {
    /**
     * Milliseconds between animation frames.
     */
    private static final long FRAME_DELAY = 10;

    private Paint paint = new Paint();

    private int strokeWidth = 20;
    private int progressColor = 0xff0000ff;
    private int secondaryColor = 0xffff0000;
    private int backgroundColor = Color.rgb(223, 233, 235);

    private float progress;
    private float secondaryProgress;
    private int alpha = 255;

    private ValueAnimator valueAnimator;

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        // Half the smaller side minus half the stroke keeps the stroke inside the bounds. Example:
        // 100×80 bounds and stroke 20 give 40 − 10 = 30, so the stroke spans 20 to 40 pixels from
        // the centre.
        int radius = (Math.min(rect.width(), rect.height()) >> 1) - strokeWidth / 2;

        RectF arcRect = new RectF(rect.centerX()-radius, rect.centerY()-radius, rect.centerX()+radius, rect.centerY()+radius);
        paint.setColor(backgroundColor);
        // Scales the color's own alpha by the drawable alpha; for example, a color alpha of 255
        // and a drawable alpha of 128 give 128.
        paint.setAlpha(Color.alpha(backgroundColor) * alpha / 255);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);

        paint.setColor(progressColor);
        paint.setAlpha(Color.alpha(progressColor) * alpha / 255);
        // Starts at the top (−90°) and sweeps clockwise, so a progress of 0.25 draws a 90° quarter
        // arc.
        canvas.drawArc(arcRect, -90f, 360 * progress, false, paint);

        if (secondaryProgress > progress) {
            paint.setColor(secondaryColor);
            paint.setAlpha(Color.alpha(secondaryColor) * alpha / 255);
            canvas.drawArc(arcRect, -90f + progress * 360, 360 * (secondaryProgress - progress), false, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Kept here and applied after each color in draw, because setColor resets the paint's alpha.
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, because the ring leaves the corners of its bounds undrawn.
        return PixelFormat.TRANSLUCENT;
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress, boolean animate) {
        assert progress >= 0.0 && progress <= 1.0 : "progress must be in 0.0 to 1.0";
        // A running animation stops first, so its later frames cannot overwrite the new value.
        if (progressAnimator != null) progressAnimator.stop();
        // A change smaller than 0.01 is applied at once without animating; for example, going from
        // 0.5 to 0.505 redraws immediately.
        if (Math.abs(this.progress - progress) < 0.01) {
            this.progress = progress;
            invalidateSelf();
        } else if (animate) {
            if (progressAnimator == null) {
                progressAnimator = new ProgressAnimator();
            } else if (progressAnimator.isRunning()) {
                progressAnimator.stop();
            }
            progressAnimator.setRange(progress, progress);
            progressAnimator.start();
        } else {
            this.progress = progress;
            invalidateSelf();
        }
    }

    /**
     * The ring shows progress as the primary arc and the part between progress and progress2 as
     * the secondary arc. An animated call moves the secondary end from the current progress toward
     * progress2.
     */
    public void setProgressRange(float progress, float progress2, boolean animate) {
        assert progress >= 0.0 && progress <= 1.0 : "progress must be in 0.0 to 1.0";
        assert progress2 >= 0.0 && progress2 <= 1.0 : "progress2 must be in 0.0 to 1.0";
        assert progress < progress2 : "progress2 must greater or equals to progress";
        if (progressAnimator != null) progressAnimator.stop();
        // Both ends are set at once when the range is nearly reached or set without animation,
        // as the animation's last frame sets them.
        if (Math.abs(this.progress - progress2) < 0.01) {
            this.progress = progress;
            this.secondaryProgress = progress2;
            invalidateSelf();
        } else if (animate) {
            if (progressAnimator == null) {
                progressAnimator = new ProgressAnimator();
            } else if (progressAnimator.isRunning()) {
                progressAnimator.stop();
            }
            progressAnimator.setRange(progress, progress2);
            progressAnimator.start();
        } else {
            this.progress = progress;
            this.secondaryProgress = progress2;
            invalidateSelf();
        }
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateSelf();
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidateSelf();
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public void setSecondaryColor(int secondaryColor) {
        this.secondaryColor = secondaryColor;
        invalidateSelf();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidateSelf();
    }

    private CircleProgressDrawable.ProgressAnimator progressAnimator;

    /**
     * Animates the secondary end from the current progress to toProgress, with a cosine easing.
     * The primary end is pulled down with it only when the secondary end passes below
     * fromProgress. The last frame sets both ends exactly.
     */
    private class ProgressAnimator implements Animatable, Runnable {
        private boolean running = false;
        private float startValue;
        private long startTime;
        private long endTime;
        private float fromProgress;
        private float toProgress;

        public ProgressAnimator() {
        }
        
        public void setRange(float fromProgress, float toProgress) {
            assert fromProgress < toProgress : "progress2 must greater or equals to progress";

            // The start point is the drawable's current progress, not fromProgress, so the
            // animation continues from what is on screen.
            this.startValue = CircleProgressDrawable.this.progress;
            this.fromProgress = fromProgress;
            this.toProgress = toProgress;
        }

        @Override
        public void start() {
            if (running) {
                unscheduleSelf(this);
                running = false;
            }

            running = true;
            startTime = SystemClock.uptimeMillis();
            // Duration is 2000 ms for a full turn, scaled by the distance. Example: from 0.2 to
            // 0.7 takes 1000 ms. A zero distance gives endTime equal to startTime, so the first
            // frame just sets the final values.
            endTime = startTime + (int)((Math.abs(toProgress - startValue) * 2000f));
            scheduleSelf(this, startTime + FRAME_DELAY);
        }

        @Override
        public void stop() {
            if (running) {
                unscheduleSelf(this);
                running = false;
            }
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        // Cosine ease-in-out curve mapping elapsed time to 0..1
        public float interpolate(long elapsedTime, long duration) {
            // x runs from 0 to 1 over the duration. x = 0 gives cos(π)/2 + 0.5 = 0, x = 0.5 gives
            // 0.5, and x = 1 gives 1, so the motion is slow at both ends.
            float x = elapsedTime / (float)duration;
            return (float)(Math.cos(Math.PI * (1f+x)) / 2.0) + 0.5f;
        }

        @Override
        public void run() {
            long currentTime = SystemClock.uptimeMillis();
            // Past the end time, both ends snap to the target range and no further frame is
            // scheduled.
            if (currentTime >= endTime) {
                CircleProgressDrawable.this.progress = fromProgress;
                CircleProgressDrawable.this.secondaryProgress = toProgress;
                running = false;
            } else {
                float factor = interpolate(currentTime - startTime, endTime - startTime);
                CircleProgressDrawable.this.secondaryProgress = startValue + (toProgress - startValue) * factor;
                // Lets the primary arc shrink along with the secondary end, so it never extends
                // past it.
                if (CircleProgressDrawable.this.secondaryProgress < fromProgress) {
                    CircleProgressDrawable.this.progress = CircleProgressDrawable.this.secondaryProgress;
                }
                scheduleSelf(this, currentTime + FRAME_DELAY);
            }
            invalidateSelf();
        }
    }
}
