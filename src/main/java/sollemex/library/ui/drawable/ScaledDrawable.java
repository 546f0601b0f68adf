/*
 * Wraps another drawable and centres it as a square scaled from its own bounds. Drawing, alpha,
 * color filter and opacity are passed to the inner drawable. The wrapper sets itself as the inner
 * drawable's callback, so invalidate and schedule requests reach the host under the wrapper's
 * name. setDrawable must be called before bounds are set or anything is drawn.
 */
package sollemex.library.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ScaledDrawable extends Drawable implements Drawable.Callback {
    private Drawable drawable;
    private int width;
    private int height;
    private float scale = 1f;

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        drawable.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Records the inner drawable's bounds at the time it is set.
        this.width = drawable.getBounds().width();
        this.height = drawable.getBounds().height();
        // Routes the inner drawable's redraw and scheduling requests through this wrapper.
        this.drawable.setCallback(this);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scaleXY) {
        // The scale is read only in onBoundsChange, so it takes effect the next time the bounds
        // change.
        this.scale = scaleXY;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // The inner drawable gets a square of side 2 × radius, centred in the bounds. Example:
        // 100×60 bounds with scale 0.5 give radius (60 >> 1) × 0.5 = 15, a 30×30 square in the
        // middle.
        int radius = (int)((Math.min(bounds.width(), bounds.height())>>1) * scale);
        drawable.setBounds(bounds.centerX() - radius, bounds.centerY() - radius, bounds.centerX() + radius, bounds.centerY() + radius);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        final Callback callback = getCallback();
        if (callback != null) {
            // Reports this wrapper as the source, since the host knows the wrapper and not the
            // inner drawable.
            callback.invalidateDrawable(this);
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.scheduleDrawable(this, what, when);
        }
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.unscheduleDrawable(this, what);
        }
    }
}
