/*
 * Shows a list of strings in a bottom animated popup. The constructor passes the parent a factory
 * that inflates the list layout and attaches an adapter over the item list. When there are more
 * than five items, the factory caps the list's height. Before the content is returned, the
 * listener receives the popup and its ListView, so the caller can wire item clicks. The adapter
 * reads the shared list on every call, so changes to it appear after the list refreshes.
 */
package com.soldario.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldario.app.R;

import java.util.List;

public class StringListPopup extends AnimatedPopup {
    public interface ListReadyListener {
        public void onListReady(StringListPopup popup, ListView listView);
    }

    private List<String> items;
    private Context context;

    public StringListPopup(Context context, final List<String> items,
                           final ListReadyListener listener) {
        super(context);
        // These fields must be set before super.init, because createContent runs inside init and
        // the adapter reads context and items.
        this.context = context;
        this.items = items;
        super.init(context, new ViewFactory() {

            @Override
            public View createContent(LayoutInflater inflater) {
                View rootView = inflater.inflate(
                        R.layout.view_popwindow_down_list, null);
                ListView listView = (ListView) rootView
                        .findViewById(R.id.downPopLV);
                StringListAdapter adapter = new StringListAdapter();
                // The first row is built and measured with unspecified specs to get its natural
                // height. Example: a row of 120 px gives a list 660 px high, so half of a sixth
                // row shows. With five or fewer items, the layout's own height is kept.
                if (items.size() > 5) {
                    // Limit the list to five and a half rows
                    ViewGroup.LayoutParams lp = listView.getLayoutParams();
                    View itemView = adapter.getView(0, null, listView);
                    itemView.measure(0, 0);
                    int itemHeight = itemView.getMeasuredHeight();
                    lp.height = (int) (itemHeight * 5.5);
                }
                listView.setAdapter(new StringListAdapter());
                // Runs during construction, before the popup is shown, so the ListView is ready
                // for the caller to configure.
                listener.onListReady(StringListPopup.this, listView);
                return rootView;
            }

            @Override
            public View findPopLayout(View content) {
                return content.findViewById(R.id.pop_layout);
            }
        });
    }

    private class StringListAdapter extends BaseAdapter {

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
            ViewHolder holder = null;
            // A fresh row keeps its TextView in a tagged holder, and a recycled row reuses it
            // instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(
                        context).inflate(
                        R.layout.view_popwindow_down_list_item,
                        null);
                holder.itemText = (TextView) convertView.findViewById(R.id.itemTV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A null or empty entry is shown as an empty row.
            holder.itemText.setText(TextUtils.isEmpty(items.get(position)) ? "" : items.get(position));
            return convertView;
        }

        class ViewHolder {
            TextView itemText;
        }
    }
}
