/*
 * Wraps a ListView in one header row that shows the pull-to-refresh state and one footer row that
 * shows the load-more state. A downward drag that starts with the list at its top is taken over by
 * onInterceptTouchEvent and tracked in onTouchEvent, which stretches the header and calls refresh
 * on a release past refreshDistance. A footer click, or onScroll near the end, calls loadMore. The
 * listener hears onRefresh or onLoadMore; the caller must then call one of the complete methods,
 * since refreshing blocks pulls and loads, and loadingMore blocks loads, until it does.
 */
package sollemex.library.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh and load-more. The list always holds exactly one header row (the
 * refresh state), so item positions are one ahead of the adapter's, and one footer row (the
 * load-more state).
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

    public interface OnPullDownListener {
        void onRefresh();

        void onLoadMore();
    }

    private final ListView listView;
    private final TextView headerText;
    private final TextView footerText;
    private final int touchSlop;
    /**
     * Pull distance in pixels past which releasing starts a refresh.
     */
    private final int refreshDistance;
    private final int rowPadding;

    private OnPullDownListener listener;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean autoLoadMore;
    private int autoLoadThreshold;
    private boolean hasMore = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    public PullDownView(Context context) {
        this(context, null);
    }

    public PullDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        // Movement within touchSlop counts as a tap or jitter, not as a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (60 * density);
        rowPadding = (int) (12 * density);

        listView = new ListView(context);
        headerText = createRowText(context);
        footerText = createRowText(context);
        // The rows are wrapped so that a GONE text collapses its row to no height.
        listView.addHeaderView(wrap(headerText), null, false);
        // Passing false makes both rows unselectable, so list item clicks never land on them.
        listView.addFooterView(wrap(footerText), null, false);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        listView.setOnScrollListener(this);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header stays hidden until a pull begins. The footer starts with its load-more text
        // because hasMore starts true.
        headerText.setVisibility(GONE);
        updateFooter();
    }

    private TextView createRowText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, rowPadding, 0, rowPadding);
        return text;
    }

    private View wrap(TextView text) {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    public ListView getListView() {
        return listView;
    }

    public void setOnPullDownListener(OnPullDownListener listener) {
        this.listener = listener;
    }

    /**
     * Turns pull-to-refresh on (it is on by default).
     */
    public void setShowHeader() {
        showHeader = true;
    }

    public void setShowFooter() {
        showFooter = true;
        updateFooter();
    }

    public void setHideFooter() {
        showFooter = false;
        updateFooter();
    }

    /**
     * When enabled, load-more starts by itself once no more than threshold rows are left below
     * the visible ones.
     */
    public void setAutoLoadMore(boolean enable, int threshold) {
        autoLoadMore = enable;
        autoLoadThreshold = threshold;
    }

    public void enableAutoLoadMore(boolean enable, int threshold) {
        setAutoLoadMore(enable, threshold);
    }

    public void enableAutoFetchMore(boolean enable, int threshold) {
        setAutoLoadMore(enable, threshold);
    }

    /**
     * The last page is loaded: load-more stays off until setMore or the next pull-to-refresh.
     */
    public void setNoMore() {
        hasMore = false;
        updateFooter();
    }

    public void setMore() {
        hasMore = true;
        updateFooter();
    }

    public void notifyRefreshComplete() {
        // Clearing refreshing lets pulls start again and lets loadMore run.
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    public void notifyRefreshFinished() {
        notifyRefreshComplete();
    }

    public void finishRefresh() {
        notifyRefreshComplete();
    }

    public void notifyLoadMoreComplete() {
        // Clearing loadingMore lets the next footer click or scroll start another load, and the
        // footer text goes back to load-more or no-more, depending on hasMore.
        loadingMore = false;
        updateFooter();
    }

    public void notifyLoadMoreFinished() {
        notifyLoadMoreComplete();
    }

    public void finishLoadMore() {
        notifyLoadMoreComplete();
    }

    private void refresh() {
        refreshing = true;
        // A refresh starts again from the first page, so an earlier setNoMore is undone.
        hasMore = true;
        updateFooter();
        // Drops the extra top padding added while pulling, so the header shrinks back to its
        // normal height.
        headerText.setPadding(0, rowPadding, 0, rowPadding);
        headerText.setText("正在刷新...");
        headerText.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void loadMore() {
        // Allows one load at a time and none during a refresh. onScroll can call this on every
        // scroll frame, so the loadingMore check is what stops repeated requests.
        if (!hasMore || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        footerText.setVisibility(showFooter ? VISIBLE : GONE);
        // The loading text comes first; otherwise hasMore chooses between the load-more and
        // no-more texts.
        footerText.setText(loadingMore ? "正在加载..." : hasMore ? "加载更多" : "没有更多了");
    }

    /**
     * True when the header row is fully in view, so a downward drag means a pull.
     */
    private boolean isListAtTop() {
        // Position 0 is the header row, and a list with no children counts as being at the top.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only records where the touch started. Once a drag qualifies as a pull it returns true,
        // and later events go to onTouchEvent instead of the list.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull needs pull-to-refresh on, no refresh running, a downward move beyond the
                // touch slop and the list at its top; an upward move never qualifies.
                if (showHeader && !refreshing && ev.getY() - downY > touchSlop && isListAtTop()) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Half the finger's travel, so the list follows the pull with some resistance.
        int distance = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the down event; returning true keeps the rest of the
                // gesture coming here.
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // When the gesture came straight here, the pull is judged on each move by the same
                // test as in onInterceptTouchEvent.
                if (!pulling) {
                    if (!showHeader || refreshing || ev.getY() - downY <= touchSlop || !isListAtTop()) {
                        return true;
                    }
                    pulling = true;
                }
                // Example: at density 2, refreshDistance is 120 px, so the finger must travel 240
                // px below downY before the text asks to release.
                headerText.setPadding(0, rowPadding + distance, 0, rowPadding);
                headerText.setText(distance >= refreshDistance ? "松开刷新" : "下拉刷新");
                headerText.setVisibility(VISIBLE);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    // Only a release past refreshDistance refreshes; a cancelled gesture or a
                    // short pull just hides the header again.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= refreshDistance) {
                        refresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Leaves out the header and footer, so rows is the number of adapter items.
        int rows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
        // Only once the list holds rows, so an empty list does not ask for a second page while the
        // first is loading.
        if (autoLoadMore && rows > 0 && totalItemCount - firstVisibleItem - visibleItemCount <= autoLoadThreshold) {
            // Example: 20 rows give totalItemCount 22; with the first visible at 12, 8 visible and
            // a threshold of 2, 22 - 12 - 8 = 2, so loading starts. The footer counts as one of
            // the rows left.
            loadMore();
        }
    }
}
