/*
 * Builds an expandable group: a clickable title row sits above a vertical container of children,
 * where nested TreeViews each take a full row and any other view is collected into WrapViewGroup
 * rows that wrap like text. Clicking the title flips expand, which hides or shows the container
 * and redraws the title with a ▾ or ▸ marker. setTitle and setIsExpand share title and expand, so
 * whichever is called last, the marker matches the container's visibility.
 */
package com.soldario.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldario.app.R;

import java.util.List;

/**
 * 可展开的分组：标题下是子分组（整行）和叶子（按行自动换行），点标题展开或收起。
 */
public class TreeView extends LinearLayout {

    /**
     * A node of the tree: its text and its branch, empty or null for a leaf.
     */
    public interface Item {
        String getFruitText();

        List<? extends Item> getBranch();
    }

    /**
     * A node that can be checked.
     */
    public interface Fruit extends Item {
        boolean isChecked();

        void setChecked(boolean checked);
    }

    private TextView titleView;
    private LinearLayout childLayout;
    private String title = "";
    private boolean expand;

    public TreeView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // 10 dp in pixels. It indents the whole group on the left, so each nested group sits one
        // step further right, and it pads the title on its other sides.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, 0, 0);
        titleView = new TextView(context);
        titleView.setPadding(0, padding, padding, padding);
        titleView.setTextColor(getResources().getColor(R.color.view_text));
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setIsExpand(!expand);
            }
        });
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        childLayout = new LinearLayout(context);
        childLayout.setOrientation(VERTICAL);
        addView(childLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Starts collapsed, which also draws the ▸ marker in front of the still empty title.
        setIsExpand(false);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText((expand ? "▾ " : "▸ ") + title);
    }

    public void setIsExpand(boolean expand) {
        this.expand = expand;
        childLayout.setVisibility(expand ? VISIBLE : GONE);
        setTitle(title);
    }

    /**
     * A TreeView child takes a whole row; other children go into the wrapping row after the last
     * child, or a new one.
     */
    public void addChildView(View child) {
        if (child instanceof TreeView) {
            childLayout.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return;
        }
        // On an empty container the index is -1 and getChildAt returns null, which fails the
        // instanceof test and starts a fresh wrapping row. A subgroup in between also starts a new
        // row, so leaves before and after a subgroup never share a row.
        View last = childLayout.getChildAt(childLayout.getChildCount() - 1);
        if (!(last instanceof WrapViewGroup)) {
            last = new WrapViewGroup(getContext());
            childLayout.addView(last, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        ((WrapViewGroup) last).addView(child);
    }
}
