/*
 * Lays children out in rows like wrapped text. onMeasure measures each child and runs arrange
 * without placing anything, to learn the size the rows need. onLayout then runs the same arrange
 * with placement on, so both passes break the rows at the same children. A gap of spacing pixels
 * separates children within a row, and rows from each other.
 */
package com.soldario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的容器：子视图从左到右排列，一行放不下时换到下一行。
 */
public class WrapViewGroup extends ViewGroup {
    /**
     * Gap between children, 5 dp.
     */
    private int spacing = (int) (5 * getResources().getDisplayMetrics().density);

    public WrapViewGroup(Context context) {
        super(context);
    }

    public WrapViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width means there is no limit, so all children stay on one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
        int[] size = arrange(maxWidth, false);
        setMeasuredDimension(resolveSize(size[0], widthMeasureSpec),
                resolveSize(size[1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * Walks the children row by row within maxWidth (padding included), placing them if layout is
     * set, and returns the width and height they take.
     */
    private int[] arrange(int maxWidth, boolean layout) {
        int right = maxWidth == Integer.MAX_VALUE ? maxWidth : maxWidth - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // A child wraps only when the row already holds something, so a child wider than the
            // space sits alone on its row instead of leaving an empty row above it. Example: right
            // edge 100, no padding, widths 60 and 50: x becomes 65, 65 + 50 = 115 > 100, so the
            // second child moves to x = 0, y = first row height + 5.
            if (x > getPaddingLeft() && x + w > right) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) {
                child.layout(x, y, x + w, y + h);
            }
            width = Math.max(width, x + w);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        // The width is the right edge of the widest row and the height ends at the bottom of the
        // last row; with no visible children, only the padding is left.
        return new int[]{width + getPaddingRight(), y + rowHeight + getPaddingBottom()};
    }
}
