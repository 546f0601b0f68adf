/*
 * Draws a bitmap through a shader into its bounds with fully rounded ends, and reports the
 * bitmap's size as its intrinsic size. The shader maps bitmap pixels to canvas coordinates, so the
 * bitmap is not scaled to the bounds.
 */
package sollemex.library.ui.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class RoundedBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    private Paint paint;
    private RectF rect;

    public RoundedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // CLAMP repeats the edge pixels wherever the bounds reach beyond the bitmap.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw reads this rectangle, so setBounds must be called before the first draw.
        this.rect = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // The corner radius equals the whole smaller side, which is at least half of it, so a
        // square draws as a circle and a wider rectangle as a pill.
        float ellipse = Math.min(rect.width(), rect.height()) / 1;
        canvas.drawRoundRect(rect, ellipse, ellipse, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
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
}
