/*
 * Passes both constructors straight to CircleImageView and adds nothing of its own, so all of its
 * drawing and behaviour come from that class.
 */
package com.soldario.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，与 CircleImageView 画法相同。
 */
public class RoundImageView extends CircleImageView {

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
