/*
 * Displays a key and a value in two TextViews inflated from view_keyvalue into this
 * RelativeLayout.
 */
package com.soldario.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldario.app.R;

/**
 * Key：Value View
 */
public class KeyValueView extends RelativeLayout {

    private TextView keyView;
    private TextView valueView;

    public KeyValueView(Context context, String key, String value) {
        super(context);
        initView(context, key, value);
    }

    private void initView(Context context, String key, String value) {
        // Passing this as the root attaches the layout to this view, so findViewById can locate
        // both TextViews. The texts are set once here and never changed afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.view_keyvalue, this);
        keyView = (TextView) view.findViewById(R.id.keyTV);
        valueView = (TextView) view.findViewById(R.id.valueTV);
        keyView.setText(key);
        valueView.setText(value);
    }
}
