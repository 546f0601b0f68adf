/*
 * Lists launched tasks as order rows: the order number, an optional description, an optional
 * lawyer name with the name part coloured, a creation time and, when the task allows it, a pay
 * button. Rows are recycled through a ViewHolder in the tag, so each optional view is set to
 * visible or gone on every bind. Tapping pay opens WebViewActivity with a POST of the task's
 * record id to a fixed pay page, which needs the adapter's context to be an Activity.
 */
package com.soldario.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldario.app.R;
import com.soldario.app.WebViewActivity;
import com.soldario.entity.LaunchTask;
import com.soldario.util.DateUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LaunchTaskAdapter extends BaseAdapter {

	private Context context;
	private List<LaunchTask> tasks;

	public LaunchTaskAdapter(Context context, List<LaunchTask> tasks) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView,
			final ViewGroup parent) {

		ViewHolder h;

		if (convertView == null) {

			h = new ViewHolder();
			// Inflating against the parent without attaching gives the row the parent's layout
			// params, while getView still returns it for the list to add.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_task_launch, parent, false);
			h.titleView = (TextView) convertView.findViewById(R.id.titleTV);
			h.stateView = (TextView) convertView.findViewById(R.id.stateTV);
			h.content1View = (TextView) convertView
					.findViewById(R.id.content1TV);
			h.content2View = (TextView) convertView
					.findViewById(R.id.content2TV);
			h.content3View = (TextView) convertView
					.findViewById(R.id.content3TV);
			h.payView = (TextView) convertView.findViewById(R.id.payTV);

			convertView.setTag(h);

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		final LaunchTask task = tasks.get(position);

		h.titleView.setText("订单编号：" + task.getBuyRecordId());

		if (!TextUtils.isEmpty(task.getTaskDescribe())) {
			h.content1View.setVisibility(View.VISIBLE);
			h.content1View.setText(task.getTaskDescribe());
		} else {
			h.content1View.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(task.getLawyerName())) {
			// The span starts at 5, the length of the five-character label, so only the name is
			// coloured: for a two-character name the text has length 7 and the span covers 5 to 7.
			String lawyerText = "委托律师：" + task.getLawyerName();
			SpannableStringBuilder ssb = new SpannableStringBuilder(lawyerText);
			ForegroundColorSpan fcs = new ForegroundColorSpan(
					0xff00b1ab);
			ssb.setSpan(fcs, 5, lawyerText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			h.content2View.setVisibility(View.VISIBLE);
			h.content2View.setText(ssb);
		} else {
			h.content2View.setVisibility(View.GONE);
		}

		// 支付按钮
		if (task.isShowPay()) {
			h.payView.setVisibility(View.VISIBLE);

			// A new listener is set on each bind so that a recycled button captures the current
			// task rather than the one it was first bound to.
			h.payView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("buyRecordId", task.getBuyRecordId());
					params.put("device", "APP");
					WebViewActivity
							.startWebViewActivity(
									(Activity) context,
									"支付",
									"POST",
									"https://www.app-host.example/wxpay/pay",
									params, true);
				}
			});
		} else {
			h.payView.setVisibility(View.GONE);
		}

		h.content3View.setText("下单时间："
				+ DateUtils.formatRelative(task.getTaskCreateTime()));

		return convertView;
	}

	private Handler handler = new Handler();

	class ViewHolder {
		TextView titleView;
		TextView stateView;
		TextView content1View;
		TextView content2View;
		TextView content3View;
		TextView payView;
	}

}
