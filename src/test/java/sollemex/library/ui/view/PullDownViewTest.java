/*
 * Drives a PullDownView inside a started activity through its list, touch events and footer row.
 * Each listener call appends to calls, so the tests read how many callbacks ran and in what order.
 * A refresh or a load-more blocks repeats of itself until notifyRefreshComplete or
 * notifyLoadMoreFinished is called.
 */
package sollemex.library.ui.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The pull-to-refresh list: one header row above the rows, refresh by pulling, load-more by the footer or by itself. */
@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

    private PullDownView view;
    private ListView list;
    private final StringBuilder calls = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PullDownView(activity);
        list = view.getListView();
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
            @Override
            public void onRefresh() {
                calls.append("refresh ");
            }

            @Override
            public void onLoadMore() {
                calls.append("more ");
            }
        });
        activity.setContentView(view);
        // Idling the main looper runs the pending layout and posted work, so the rows and footer
        // exist before any test starts.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void rowsSitOneBelowTheHeader() {
        final int[] clicked = {-1};
        list.setOnItemClickListener((parent, v, position, id) -> clicked[0] = position);
        // List position 3 is "c" because the header takes position 0; subtracting 1 maps it to
        // adapter index 2.
        list.performItemClick(null, 3, 0);
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals("c", ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(clicked[0] - 1));
    }

    @Test
    public void pullingFarEnoughRefreshesAndAShortPullDoesNot() {
        pull(40);
        // A 40-pixel pull stays short of the refresh distance.
        assertEquals("", calls.toString());
        pull(400);
        assertEquals("refresh ", calls.toString());
        pull(400);
        // A pull during a running refresh is ignored until notifyRefreshComplete.
        assertEquals("refresh ", calls.toString());
        view.notifyRefreshComplete();
        pull(400);
        assertEquals("refresh refresh ", calls.toString());
    }

    @Test
    public void footerLoadsMoreOnceAtATimeUntilNoMore() {
        TextView footer = footer();
        assertEquals("加载更多", footer.getText().toString());
        footer.performClick();
        footer.performClick();
        // The second click comes while loading and is ignored.
        assertEquals("more ", calls.toString());
        assertEquals("正在加载...", footer.getText().toString());
        view.notifyLoadMoreFinished();
        view.setNoMore();
        footer.performClick();
        assertEquals("没有更多了", footer.getText().toString());
        // After setNoMore, clicks call nothing until setMore.
        assertEquals("more ", calls.toString());
        view.setMore();
        footer.performClick();
        assertEquals("more more ", calls.toString());
    }

    @Test
    public void autoLoadMoreStartsWhenFewRowsAreLeftBelow() {
        view.enableAutoFetchMore(true, 1);
        list.requestLayout();
        shadowOf(list.getContext().getMainLooper()).idle();
        // With auto fetch on and a threshold of 1, a layout pass of these three rows starts
        // load-more without a click.
        assertEquals("more ", calls.toString());
    }

    private TextView footer() {
        // The footer is the adapter's last row, and the row's first child is its label.
        View row = list.getAdapter().getView(list.getCount() - 1, null, list);
        return (TextView) ((android.view.ViewGroup) row).getChildAt(0);
    }

    private void pull(int distance) {
        long t = SystemClock.uptimeMillis();
        // Touches go to the view itself: y moves from 0 to half the distance, then to the full
        // distance, and then lifts; for 400 that is 0, 200, 400.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, distance / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, distance, 0));
    }
}
