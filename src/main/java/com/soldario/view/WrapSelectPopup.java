/*
 * A bottom animated popup that inflates the wrap layout and uses its pop_layout as the part that
 * slides and bounds the tap-to-close area. The constructor stores the context and the item list
 * before it runs the parent's init with that factory.
 */
package com.soldario.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.soldario.app.R;

import java.util.List;

import org.xutils.common.util.DensityUtil;

public class WrapSelectPopup extends AnimatedPopup {
    public interface WrapReadyListener {
        public void onWrapReady(WrapSelectPopup popup, ListView listView);
    }
    private Context context;
    private List<String> items;
    /**
     * Ten dp in pixels, computed once when the class loads.
     */
    private final static int PADDING = DensityUtil.dip2px(10.0F);


    public WrapSelectPopup(Context context, List<String> items,
                           final WrapReadyListener listener) {
        super(context);
        this.context = context;
        this.items = items;
        super.init(context, new ViewFactory() {

            @Override
            public View createContent(LayoutInflater inflater) {
                // Runs inside the parent's init, during construction, so the layout exists before
                // the popup is first shown.
                View rootView = inflater.inflate(
                        R.layout.view_popwindow_down_wrap, null);
                WrapViewGroup wrapLayout = (WrapViewGroup) rootView.findViewById(R.id.wrapViewGroup);
                return rootView;
            }

            @Override
            public View findPopLayout(View content) {
                return content.findViewById(R.id.pop_layout);
            }
        });
    }
}
