/*
 * Keeps PinchViewActivity's zooming, dragging and closing, but shows a bundled drawable instead of
 * a loaded URL.
 */
package com.soldario.view.pinchimageview;

import com.soldario.app.R;

/**
 * 律所同意函示例图：从"示例"所在位置（extra "rect"）放大显示，可缩放，单击关闭。
 */
public class PicViewActivity extends PinchViewActivity {

    @Override
    protected void showPicture() {
        imageView.setImageResource(R.drawable.pic_consents_sample);
    }
}
