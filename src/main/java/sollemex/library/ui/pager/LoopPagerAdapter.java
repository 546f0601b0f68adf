/*
 * Pager adapter that maps pager positions to item indices and can loop by exposing three copies of
 * the items, recentring on the middle copy whenever scrolling stops. It is also its own
 * page-change listener: it tracks currentPosition and feeds indicator views, built by createView
 * into views, with scroll progress through onItemScrolled. Pages come from bindItem and are
 * released by recycleItem, and up to five released items are queued for reuse. An optional Timer
 * advances the pager on the UI thread and pauses while the user drags. attachToViewPager must run
 * first, since paging and auto-scroll go through the attached pager.
 */
package sollemex.library.ui.pager;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import sollemex.library.utils.UiThreadHelper;

import java.util.ArrayDeque;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可循环，提供currentPosition的viewpager adapter
 * @param <I> 页面条目类型
 */
public abstract class LoopPagerAdapter<I> extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * True makes getCount three times getItemCount and starts the pager on the middle copy.
     */
    public abstract boolean isLooping();

    public abstract int getItemCount();

    /**
     * Receives the raw pager position, which in looping mode can reach three times the item count.
     */
    public abstract void recycleItem(int position, I item, ViewGroup container);

    /**
     * item is null when the recycle queue is empty; the returned object must be the page view
     * itself, because isViewFromObject compares by identity.
     */
    public abstract I bindItem(int position, I item, ViewGroup container);

    public void onItemActivated(int position, I item, ViewGroup container) {
    }

    public View createView(int position){
        throw new RuntimeException("Must override this method");
    }

    public View getView(int position){
        // views must already be allocated by updateViews; missing slots are filled lazily here.
        if(views[position] == null){
            views[position] = createView(position);
        }
        return views[position];
    }
    public View[] getViews(){
        return views;
    }
    private View[] views;
    /**
     * Syncs the indicator views with getItemCount: the first call creates and adds all of them,
     * growth keeps the existing ones and appends the rest, and shrinking removes the tail.
     */
    public void updateViews(ViewGroup parent){
        final int itemCount = getItemCount();
        if(views == null){
            views = new View[itemCount];
            for(int i=0;i<itemCount;i++){
                views[i] = createView(i);
                parent.addView(views[i]);
            }

        }else if(views.length < itemCount){
            View[] temp = new View[itemCount];
            System.arraycopy(views, 0, temp, 0, views.length);
            for(int i=views.length;i<itemCount;i++){
                View child = createView(i);
                parent.addView(child);
                temp[i] = child;
            }
            views = temp;
        }else if(views.length > itemCount){
            // Removes from the end: with 5 views and 3 items, views 4 and 3 leave the parent and 0
            // to 2 stay.
            for(int i=views.length - 1;i>=itemCount;i--){
                parent.removeView(views[i]);
            }
            View[] temp = new View[itemCount];
            System.arraycopy(views, 0, temp, 0, itemCount);
            views = temp;

            if(currentPosition >= itemCount){
                // A current position past the new end, such as 4 when 3 items remain, falls back
                // to 0.
                currentPosition = 0;
            }
        }
    }

    public void onItemScrolled(View v,int position,boolean isCurrent,float positionOffset){
    }

    public boolean shouldRecycleViews(){
        return false;
    }

    private static final int MAX_RECYCLE = 5;
    /**
     * Capped at MAX_RECYCLE; destroyed items beyond five are dropped, not queued.
     */
    private ArrayDeque<I> recycledViews = new ArrayDeque<>(MAX_RECYCLE);

    private ViewPager viewPager;
    public void attachToViewPager(ViewPager viewPager) {
        // Detaches the previous pager so it no longer calls this listener or holds this adapter.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
            this.viewPager.setAdapter(null);
        }
        this.viewPager = viewPager;
        this.viewPager.setAdapter(this);
        if (isLooping()) {
            // With 4 items this selects page 4 of 12, the first item of the middle copy. The
            // listener is added afterwards, so this jump reports no page change.
            this.viewPager.setCurrentItem(getItemCount());
        }
        this.viewPager.addOnPageChangeListener(this);
    }

    @Override
    public int getCount() {
        return isLooping() ? getItemCount() * 3 : getItemCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        recycleItem(position, (I) object, container);
        if(recycledViews.size() < MAX_RECYCLE)
        recycledViews.offer((I) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Looping position 9 with 4 items binds item 1; poll gives null when nothing is queued.
        return bindItem(position % getItemCount(), recycledViews.poll(), container);
    }
    private int autoScrollInterval;
    private Timer autoScrollTimer;

    //stop opreator
    public void stopAutoScroll() {
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer.purge();
            autoScrollTimer = null;
        }
        // Clearing the interval stops the settling state from restarting the timer.
        autoScrollInterval = 0;
    }

    public void startAutoScroll(int intervalMillis) {
        stopAutoScroll();
        autoScrollInterval = intervalMillis;
        if (intervalMillis > 0) {
            autoScrollTimer = new Timer();

            // The first tick comes after one full interval. The Timer thread posts to the UI
            // thread because the ViewPager must be changed there.
            autoScrollTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    UiThreadHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            advanceToNext();
                        }
                    });
                }
            }, intervalMillis, intervalMillis);
        }
    }

    private void advanceToNext() {
        if (viewPager != null) {
            // In non-looping mode ViewPager clamps the target, so at the last page this leaves it
            // in place.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    //viewpager listener
    @Override
    public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        final int count = getItemCount();
        if(count != 0){
            // position is the left page of the pair: with 3 items, position 5 at offset 0.4 gives
            // previous 2 with 0.4 and current 0 with -0.6.
            int previous = position % count;
            int current = (position + 1) % count;
            onItemScrolled(getView(previous), previous, previous == currentPosition, positionOffset);
            onItemScrolled(getView(current), current, current == currentPosition, positionOffset - 1);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateCurrentPosition(position % getItemCount());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            // The interval is kept, so the settling state after the drag starts a fresh
            // full-interval timer.
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer.purge();
                autoScrollTimer = null;
            }
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            if (autoScrollInterval > 0) {
                startAutoScroll(autoScrollInterval);
            }
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            int newIndex = viewPager.getCurrentItem();
            if (isLooping()) {
                // 循环模式下跳回中间那一组页面，保证两边都能继续滑动
                final int count = getItemCount();
                // With 4 items, idling on page 3 jumps to 7 and on page 8 to 4. Both show the same
                // item without animation, so both directions stay scrollable.
                if (newIndex < count) {
                    newIndex += count;
                } else if (newIndex >= count * 2) {
                    newIndex -= count;
                }
                viewPager.setCurrentItem(newIndex, false);
            }
        }
    }

    //dataset operator
    private DataSetObserver observer;

    public DataSetObserver getDataSetObserver() {
        return observer;
    }

    /**
     * Replaces any earlier observer. Only while one is set does updateCurrentPosition notify
     * onItemScrolled.
     */
    public void setDataSetObserver(DataSetObserver observer) {
        if (this.observer != null) {
            unregisterDataSetObserver(this.observer);
            this.observer = null;
        }
        if (observer != null) {
            this.observer = observer;
            registerDataSetObserver(observer);
        }
    }

    private int currentPosition = 0;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void updateCurrentPosition(int newCurrentPosition) {
        if (newCurrentPosition != currentPosition) {
            if (observer != null) {
                // The old item gets offset 1 and not-current, the new item offset 0 and current,
                // so indicators switch without a scroll event.
                onItemScrolled(getView(currentPosition), currentPosition, false, 1);
                currentPosition = newCurrentPosition;
                onItemScrolled(getView(newCurrentPosition), newCurrentPosition, true, 0);
            } else {
                currentPosition = newCurrentPosition;
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        //when position changed
        updateCurrentPosition(position % getItemCount());
        // Passes the raw pager position, not the item index.
        onItemActivated(position, (I) object, container);
    }
}
