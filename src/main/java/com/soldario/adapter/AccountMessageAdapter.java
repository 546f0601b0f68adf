/*
 * Shows account messages in a list, one row per map in the held list, reusing recycled rows
 * through a ViewHolder kept in the row's tag. getView reads title, receive time, content and read
 * state from each map and styles the row by that state. updateData swaps in a new list and asks
 * the list view to redraw, so later getCount and getView calls read the new list.
 */
package com.soldario.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldario.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 账户消息
 * 
 */
public class AccountMessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map must hold msgTitle, receiveTime, msgContent and messageState, because getView calls
	 * toString on each value and a missing key throws NullPointerException.
	 */
	private List<Map<String, Object>> messages;

	public AccountMessageAdapter(Context context,
			List<Map<String, Object>> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it names a different message once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder h;
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag set here.
		if (convertView == null) {
			h = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_account_message, null);
			h.titleView = (TextView) convertView
					.findViewById(R.id.accountTitleTv);
			h.timeView = (TextView) convertView.findViewById(R.id.accountTimeTv);
			h.contentView = (TextView) convertView
					.findViewById(R.id.accountContextTv);
			h.iconView = (ImageView) convertView.findViewById(R.id.readStateIV);

			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> msg = messages.get(position);
		h.titleView.setText(msg.get("msgTitle").toString());

		// receiveTime is a millisecond epoch count held as text, and a non-numeric value throws
		// NumberFormatException. The pattern drops year and seconds, showing month-day and 24-hour
		// time in the default time zone.
		String time = msg.get("receiveTime").toString();
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		h.timeView.setText(sdf.format(new Date(Long.parseLong(time))));

		h.contentView.setText(msg.get("msgContent").toString());

		// 设置是否已读
		String msgState = msg.get("messageState").toString();
		// READED greys the text and sets the grey icon. UNREAD sets the red icon and black text, and
		// REMOVED hides the whole row; a recycled row is shown again first.
		convertView.setVisibility(View.VISIBLE);
		// A state not named here leaves the icon and colours as the recycled row last had them.
		switch(msgState) {
		case "READED":
			h.iconView.setImageResource(R.drawable.grey);
			h.titleView.setTextColor(Color.GRAY);
			h.timeView.setTextColor(Color.GRAY);
			h.contentView.setTextColor(Color.GRAY);
			break;
		case "UNREAD":
			h.iconView.setImageResource(R.drawable.red);
			h.titleView.setTextColor(Color.BLACK);
			h.timeView.setTextColor(Color.BLACK);
			h.contentView.setTextColor(Color.BLACK);
			break;
		case "REMOVED":
			convertView.setVisibility(View.GONE);
			break;
		}

		return convertView;
	}

	/**
	 * 数据的更新
	 * 
	 * @param messages
	 */
	public void updateData(List<Map<String, Object>> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView titleView;
		TextView timeView;
		TextView contentView;
		ImageView iconView;
	}

}
