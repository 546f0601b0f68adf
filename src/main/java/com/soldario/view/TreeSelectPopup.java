/*
 * A multi-select popup over a tree of items. Each top-level item becomes an expanded tree; nested
 * branches become nested trees, and each leaf becomes a clickable text view. The selection is held
 * in three parallel structures kept at the same index: the selected items, their leaf views, and
 * the removable chips in checkedGroup. updateItemState applies an item's checked flag to its leaf
 * view and adds it to, or removes it from, those structures; clicking a chip removes its entry.
 * Leaf clicks and the save button are handed to the listener.
 */
package com.soldario.view;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.util.DimenUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.DensityUtil;

public class TreeSelectPopup<T extends TreeView.Fruit> extends AnimatedPopup {
    private Context context;
    private List<T> selectedItems;
    private List<TextView> selectedViews;
    private WrapViewGroup checkedGroup;
    private TreeSelectListener listener;
    private MaxHeightScorllView scrollView;
    /**
     * Ten dp in pixels, used as the padding on every side of both chips and leaf views.
     */
    private int chipPadding = DensityUtil.dip2px(10);

    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public interface TreeSelectListener<T extends TreeView.Fruit> {
        public void onConfirm(TreeSelectPopup popup);

        public void onItemClick(TreeSelectPopup popup, TextView view, T item);
    }

    /**
     * The chip shows the item's text with a trailing "x"; clicking it unchecks the item and
     * restores its leaf view through deselectItem.
     */
    private TextView createCheckedChip(T item) {
        TextView chip = new TextView(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        chip.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
        chip.setLayoutParams(lp);
        chip.setText(item.getFruitText() + "   x");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            chip.setTextColor(context.getResources().getColor(
                    R.color.fruitCheckedColor, null));
        } else {
            chip.setTextColor(context.getResources().getColor(
                    R.color.fruitCheckedColor));
        }
        chip.setBackgroundResource(R.drawable.bg_fruit_checked);
        chip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                deselectItem(item);
            }
        });
        return chip;
    }

    /**
     * Recurses for each item that has a non-empty branch, nesting a titled tree. An item whose
     * branch is null or empty becomes a leaf. The raw-list cast treats the branch members as the
     * same type T.
     */
    private void addBranchItems(TreeView root, List<T> items) {
        if (items != null) {
            for (T item : items) {
                if (item.getBranch() != null && item.getBranch().size() != 0) {
                    TreeView branchTree = new TreeView(context);
                    branchTree.setTitle(item.getFruitText());
                    addBranchItems(branchTree, (List<T>) (List) item.getBranch());
                    root.addChildView(branchTree);
                    continue;
                }
                root.addChildView(createItemView(item));
            }
        }
    }

    /**
     * updateItemState runs as the view is created, so items that are already checked appear as
     * chips in tree order while the popup is built.
     */
    private TextView createItemView(final T item) {
        final TextView itemView = new TextView(context);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setText(item.getFruitText());
        itemView.setPadding(chipPadding, chipPadding, chipPadding, chipPadding);
        updateItemState(itemView, item);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(TreeSelectPopup.this, itemView, item);
            }
        });
        return itemView;
    }

    /**
     * A checked item is appended to all three structures without checking whether it is already
     * there, so each call with a checked item adds another chip and another entry. An unchecked
     * item is restyled and passed to deselectItem.
     */
    public void updateItemState(TextView tv, T item) {
        if (item.isChecked()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tv.setTextColor(context.getResources().getColor(
                        R.color.fruitCheckedColor, null));
            } else {
                tv.setTextColor(context.getResources().getColor(
                        R.color.fruitCheckedColor));
            }
            tv.setBackgroundResource(R.drawable.bg_fruit_checked);

            TextView chip = createCheckedChip(item);
            selectedItems.add(item);
            selectedViews.add(tv);
            checkedGroup.addView(chip);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches set the same grey.
                tv.setTextColor(0xFF909090);
            } else {
                tv.setTextColor(0xFF909090);
            }
            tv.setBackgroundResource(R.drawable.bg_fruit_default);

            deselectItem(item);
        }
    }

    /**
     * Matches by reference, not equals. The matching index is used to remove from all three
     * structures, so checkedGroup must contain only chips, added in the same order as the lists.
     * An item that is not selected leaves everything unchanged.
     */
    private void deselectItem(T item) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (item == selectedItems.get(i)) {
                item.setChecked(false);

                TextView tv = selectedViews.get(i);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    tv.setTextColor(0xFF909090);
                } else {
                    tv.setTextColor(0xFF909090);
                }
                // Only this path sets the text size to 14.
                tv.setTextSize(14);
                tv.setBackgroundResource(R.drawable.bg_fruit_default);

                selectedViews.remove(i);
                selectedItems.remove(i);
                checkedGroup.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * The lists and listener are set before super.init, because createContent runs inside init and
     * updateItemState needs them. checkedGroup is found before the item loop for the same reason.
     */
    public TreeSelectPopup(Context context, final String title, final List<T> items,
                           final TreeSelectListener listener) {
        super(context);
        this.context = context;
        this.selectedItems = new ArrayList<>();
        this.selectedViews = new ArrayList<>();
        this.listener = listener;
        super.init(context, new ViewFactory() {

            @Override
            public View createContent(LayoutInflater inflater) {
                View rootView = inflater.inflate(
                        R.layout.view_popwindow_down_tree, null);
                TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
                scrollView = (MaxHeightScorllView) rootView.findViewById(R.id.scrollView);
                checkedGroup = (WrapViewGroup) rootView.findViewById(R.id.checkedVG);
                LinearLayout content = (LinearLayout) rootView.findViewById(R.id.contentLL);
                TextView save = (TextView) rootView.findViewById(R.id.saveTV);
                titleTV.setText(title);
                save.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onConfirm(TreeSelectPopup.this);
                    }
                });
                for (T item : items) {
                    TreeView rootTree = new TreeView(context);
                    rootTree.setIsExpand(true);
                    rootTree.setTitle(item.getFruitText());
                    // A top-level item with no branch still gets its own titled tree, which holds
                    // a single leaf for that item.
                    if (item.getBranch() != null && item.getBranch().size() != 0) {
                        addBranchItems(rootTree, (List<T>) (List) item.getBranch());
                    } else {
                        rootTree.addChildView(createItemView(item));
                    }
                    content.addView(rootTree);
                }
                return rootView;
            }

            @Override
            public View findPopLayout(View content) {
                // Fixes the inner layout's height at the screen height minus 120 dp. For example,
                // if dpToPx(120) gives 360 on a 1920 px screen, the height is 1560 px.
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = wm.getDefaultDisplay().getHeight();
                View pop = content.findViewById(R.id.pop_layout);
                ViewGroup.LayoutParams lp = pop.getLayoutParams();
                lp.height = screenHeight - DimenUtil.dpToPx(120.0F);
                pop.setLayoutParams(lp);
                return pop;
            }
        });
    }
}
