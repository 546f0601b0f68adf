/*
 * Shows income entries as two-column rows, with the task type on the left and the money on the
 * right, both read by key from a string map. Row views are looked up once and kept in a ViewHolder
 * in the row tag for reuse.
 */
package com.soldario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.util.MapUtils;

import java.util.List;
import java.util.Map;

public class MyIncomeAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> items;

	public MyIncomeAdapter(Context context, List<Map<String, String>> items) {
		super();
		this.context = context;
		this.items = items;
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

		ViewHolder h;

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_myincome, null);

			h = new ViewHolder();

			h.leftView = (TextView) convertView.findViewById(R.id.leftTV);
			h.rightView = (TextView) convertView.findViewById(R.id.rightTV);

			convertView.setTag(h); // 储存ViewHolder

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// Both values go through MapUtils.getStringValue rather than a direct get. Both texts are
		// overwritten on every bind, so a recycled row shows only this entry.
		Map<String, String> item = items.get(position);

		h.leftView.setText(MapUtils.getStringValue("taskType", item));
		h.rightView.setText(MapUtils.getStringValue("taskMoney", item));

		return convertView;
	}

	class ViewHolder {

		TextView leftView;
		TextView rightView;

	}
}
