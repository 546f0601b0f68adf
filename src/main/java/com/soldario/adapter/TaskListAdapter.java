/*
 * Lists tasks in rows showing the type title, the task name and a labelled relative creation time,
 * with the second content line hidden for every row. Rows are inflated against the parent without
 * attaching and reused through a ViewHolder in their tag. Every bind overwrites the set texts from
 * the task at that position.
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

public class TaskListAdapter extends BaseAdapter {

	private Context context;
	private List<Task> tasks;

	public TaskListAdapter(Context context, List<Task> tasks) {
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {

		ViewHolder h;

		if (convertView == null) {

			h = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_task_list, parent, false);
			h.titleView = (TextView) convertView.findViewById(R.id.titleTV);
			h.stateView = (TextView) convertView.findViewById(R.id.stateTV);
			h.content1View = (TextView) convertView
					.findViewById(R.id.content1TV);
			h.content2View = (TextView) convertView
					.findViewById(R.id.content2TV);
			h.content3View = (TextView) convertView
					.findViewById(R.id.content3TV);

			convertView.setTag(h);

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		Task task = tasks.get(position);

		h.titleView.setText(task.getTaskTypeTitle());
		h.content1View.setText(task.getTaskName());
		// Hiding on each bind keeps this line gone for fresh and recycled rows alike.
		h.content2View.setVisibility(View.GONE);
		// The label prefix stays fixed, and only the time part comes from DateUtils, built from
		// the task's creation time.
		h.content3View.setText("下单时间：" + DateUtils.formatRelative(task.getTaskCreateTime()));

		return convertView;
	}

	class ViewHolder {
		TextView titleView;
		TextView stateView;
		TextView content1View;
		TextView content2View;
		TextView content3View;
	}

}
