/*
 * Limits a ScrollView's measured height to the smaller of the screen height and 150 dp, with dp
 * converted to pixels by xUtils' DensityUtil. All scrolling behaviour is left to ScrollView.
 */
package com.soldario.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ScrollView;

import org.xutils.common.util.DensityUtil;

/**
 * 高度受限的ScrollView
 *
 */
public class MaxHeightScorllView extends ScrollView {
    /**
     * In pixels, computed once per instance. For example, at a density of 2 this is about 300 px.
     */
    private int maxHeight = DensityUtil.dip2px(150);

    public MaxHeightScorllView(Context context) {
        super(context);
    }

    public MaxHeightScorllView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightScorllView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        if (screenHeight >= maxHeight)
            screenHeight = maxHeight;
        // 高度最多为屏幕高度与maxHeight中的较小值
        int expandSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.AT_MOST);
        // AT_MOST lets content shorter than the cap keep its own height. The height spec passed in
        // by the parent is not used.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
