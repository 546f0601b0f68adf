/*
 * Fills a band with one color, with its size set by a signed progress value. A progress of 0 fills
 * the whole bounds, and 1 or −1 draws nothing.
 */
package sollemex.library.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ProgressBarDrawable extends Drawable {
    private float progress;
    private Paint paint = new Paint();
    private int color;

    public ProgressBarDrawable(int color) {
        this.color = color;
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas) {
        // At exactly 1 or −1 nothing is drawn.
        if (progress != 1f && progress != -1f) {
            Rect rect = getBounds();
            int width = rect.width();
            if (progress >= 0f) {
                // A positive progress uncovers from the left. Example: a width of 200 and progress
                // 0.25 fill from left + 50 to the right edge, which is 150 pixels.
                canvas.drawRect(rect.left + width * progress, rect.top, rect.right, rect.bottom, paint);
            } else {
                // A negative progress uncovers from the right. Example: a width of 200 and
                // progress −0.25 fill from the left edge to right − 50.
                canvas.drawRect(rect.left, rect.top, rect.right + width * progress, rect.bottom, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
        invalidateSelf();
    }
}
