/*
 * Shows tasks on the main page, one row per Task with type title, state title, name, money text
 * and a relative creation time. Fresh rows are inflated and have their views found once, then keep
 * them in a ViewHolder in the row tag. Recycled rows reuse that holder and have every text
 * overwritten from the task at their position, so no earlier values show through.
 */
package com.soldario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.entity.Task;
import com.soldario.util.DateUtils;

import java.util.List;

public class MainPageTaskAdapter extends BaseAdapter {

	private Context context;
	private List<Task> tasks;

	public MainPageTaskAdapter(Context context, List<Task> tasks) {
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not task ids, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder h;

		if (convertView == null) {

			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_mainpage_list, null);
			h.titleView = (TextView) convertView.findViewById(R.id.titleTV);
			h.stateView = (TextView) convertView.findViewById(R.id.stateTV);
			h.contentView = (TextView) convertView.findViewById(R.id.contentTV);
			h.moneyView = (TextView) convertView.findViewById(R.id.moneyNumTV);
			h.timeView = (TextView) convertView.findViewById(R.id.timeTV);
			h.readStateView = convertView.findViewById(R.id.readStateView);

			convertView.setTag(h);

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		Task task = tasks.get(position);

		h.titleView.setText(task.getTaskTypeTitle());
		h.stateView.setText(task.getTaskStateTitle());
		h.contentView.setText(task.getTaskName());
		// The money is shown as the task's ready-made string, with no formatting done here.
		h.moneyView.setText(task.getStrMoney());
		h.timeView.setText(DateUtils.formatRelative(task.getTaskCreateTime()));

		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView stateView;
		TextView contentView;
		TextView moneyView;
		TextView timeView;
		View readStateView;
	}

}
