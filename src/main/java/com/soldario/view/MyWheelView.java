/*
 * Builds a picker of up to three linked list columns inside a FrameLayout: each column is a Wheel,
 * which is both the adapter and the click listener of its ListView. Choosing a row on a wheel asks
 * the WheelDataProvider for the next wheel's items and resets that wheel to its first row, which
 * in turn reloads the wheel after it, so later columns follow the earlier choice. Wheels at or
 * beyond levels are hidden, and getData reads the current choice from each wheel.
 */
package com.soldario.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 两级或三级滚轮选择：每个滚轮是一列列表，选中一项后由 WheelDataProvider 重新加载下一列。
 */
public class MyWheelView extends FrameLayout {

    /**
     * An item of wheel 1, 2 or 3: each wheel shows and returns only its own name and id.
     */
    public interface WheelItem {
        String getOneWheelName();

        String getTwoWheelName();

        String getThreeWheelName();

        Object getOneWheelId();

        Object getTwoWheelId();

        Object getThreeWheelId();
    }

    /**
     * The second wheel gets the item and index chosen on the first, the third those of the second.
     */
    public interface WheelDataProvider {
        List<WheelItem> getOneWheelData();

        List<WheelItem> getTwoWheelData(WheelItem item, int index);

        List<WheelItem> getThreeWheelData(WheelItem item, int index);
    }

    private int levels;
    private WheelDataProvider provider;
    private Button okBtn;
    /**
     * Three wheels are always built, even when levels is 2; the extra one is hidden and the
     * cascade does not load it.
     */
    private Wheel[] wheels = new Wheel[3];

    public MyWheelView(Context context, int levels, WheelDataProvider provider) {
        super(context);
        this.levels = levels;
        this.provider = provider;
        LayoutInflater.from(context).inflate(R.layout.view_my_wheel, this);
        okBtn = (Button) findViewById(R.id.okBtn);
        // All three wheels must exist before the first setItems, because selecting on wheel 0
        // reloads wheels[1] and, through it, wheels[2].
        wheels[0] = new Wheel(0, R.id.oneWheelTV, R.id.oneWheelLV);
        wheels[1] = new Wheel(1, R.id.twoWheelTV, R.id.twoWheelLV);
        wheels[2] = new Wheel(2, R.id.threeWheelTV, R.id.threeWheelLV);
        wheels[0].setItems(provider.getOneWheelData());
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public TextView getOneWheelTV() {
        return wheels[0].titleTV;
    }

    public TextView getTwoWheelTV() {
        return wheels[1].titleTV;
    }

    public TextView getThreeWheelTV() {
        return wheels[2].titleTV;
    }

    /**
     * Setting a wheel's row reloads every later wheel and resets it to its first row, so restore a
     * saved choice from the first wheel to the last.
     */
    public void setOneWheelItem(int index) {
        wheels[0].show(index);
    }

    public void setTwoWheelItem(int index) {
        wheels[1].show(index);
    }

    public void setThreeWheelItem(int index) {
        wheels[2].show(index);
    }

    /**
     * The current choice: names and ids k come from the item chosen on wheel k, null where that
     * wheel is unused or empty.
     */
    public WheelItem getData() {
        final WheelItem one = wheels[0].selected();
        final WheelItem two = wheels[1].selected();
        final WheelItem three = wheels[2].selected();
        return new WheelItem() {
            @Override
            public String getOneWheelName() {
                return one == null ? null : one.getOneWheelName();
            }

            @Override
            public String getTwoWheelName() {
                return two == null ? null : two.getTwoWheelName();
            }

            @Override
            public String getThreeWheelName() {
                return three == null ? null : three.getThreeWheelName();
            }

            @Override
            public Object getOneWheelId() {
                return one == null ? null : one.getOneWheelId();
            }

            @Override
            public Object getTwoWheelId() {
                return two == null ? null : two.getTwoWheelId();
            }

            @Override
            public Object getThreeWheelId() {
                return three == null ? null : three.getThreeWheelId();
            }
        };
    }

    private class Wheel extends BaseAdapter implements AdapterView.OnItemClickListener {
        private int level;
        private TextView titleTV;
        private ListView listView;
        private List<WheelItem> items = new ArrayList<>();
        private int index;

        Wheel(int level, int titleId, int listId) {
            this.level = level;
            titleTV = (TextView) findViewById(titleId);
            listView = (ListView) findViewById(listId);
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
            // A levels value of 2 hides the third column's container; 1 hides the second and
            // third.
            if (level >= levels) {
                ((View) listView.getParent()).setVisibility(View.GONE);
            }
        }

        void setItems(List<WheelItem> list) {
            // A null list becomes an empty one, so the wheel shows nothing and selected returns
            // null.
            items = list == null ? new ArrayList<WheelItem>() : list;
            show(0);
        }

        void show(int i) {
            select(i);
            // setSelection scrolls the list to the chosen row; select alone only moves the
            // highlight.
            listView.setSelection(index);
        }

        /**
         * Chooses the row at index, kept inside the list, and reloads the next wheel from it.
         */
        void select(int i) {
            // Clamps into range: with 5 items, 7 becomes 4 and -1 becomes 0, and an empty list
            // gives 0.
            index = Math.max(0, Math.min(i, items.size() - 1));
            notifyDataSetChanged();
            // Only wheels before the last used one cascade; with levels 3, wheel 0 reloads wheel 1
            // and wheel 1 reloads wheel 2.
            if (level + 1 < levels) {
                WheelItem item = selected();
                // An empty wheel empties the next one, which in turn empties the wheel after it.
                if (item == null) {
                    wheels[level + 1].setItems(null);
                } else if (level == 0) {
                    wheels[1].setItems(provider.getTwoWheelData(item, index));
                } else {
                    wheels[2].setItems(provider.getThreeWheelData(item, index));
                }
            }
        }

        WheelItem selected() {
            // index is clamped in select, so it lies inside items whenever items is not empty.
            return items.isEmpty() ? null : items.get(index);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(getContext());
                tv.setGravity(Gravity.CENTER);
                // 10 dp of padding, converted with the screen density.
                int padding = (int) (10 * getResources().getDisplayMetrics().density);
                tv.setPadding(padding, padding, padding, padding);
            }
            WheelItem item = items.get(position);
            tv.setText(level == 0 ? item.getOneWheelName()
                    : level == 1 ? item.getTwoWheelName() : item.getThreeWheelName());
            // The chosen row gets the checked color and background; the notifyDataSetChanged in
            // select redraws the rows so the highlight moves.
            boolean checked = position == index;
            tv.setTextColor(getResources().getColor(checked ? R.color.fruitCheckedColor : R.color.view_text));
            tv.setBackgroundResource(checked ? R.color.view_wheel_checked_bg : android.R.color.transparent);
            return tv;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap uses select rather than show, so the list does not scroll to a row that is
            // already visible.
            select(position);
        }
    }
}
