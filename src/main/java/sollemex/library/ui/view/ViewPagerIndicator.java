package sollemex.library.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import sollemex.library.ui.pager.LoopPagerAdapter;

/**
 * A horizontal row holding one view per pager item, created by the adapter's createView and
 * updated by its onItemScrolled.
 */
public class ViewPagerIndicator extends LinearLayout {
    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Builds the item views, marks the current one, and rebuilds them when the adapter's data
     * changes.
     */
    public void setAdapter(final LoopPagerAdapter<?> adapter) {
        adapter.updateViews(this);
        adapter.setDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                adapter.updateViews(ViewPagerIndicator.this);
            }
        });
        int current = adapter.getCurrentPosition();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            adapter.onItemScrolled(adapter.getView(i), i, i == current, i == current ? 0 : 1);
        }
    }
}
