/*
 * Lists arbitrary items in a four-text row and leaves all text binding to a caller-supplied
 * ItemBinder. getView inflates or recycles the row, then hands the position and its holder to
 * bindView, which reads the item from the caller's own data.
 */
package com.soldario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldario.app.R;

import java.util.List;

/**
 * 添加到列表的适配器
 * 
 */
public class AddToListAdapter extends BaseAdapter {

	private Context context;
	private List items;
	private ItemBinder binder;

	public AddToListAdapter(Context context, List items, ItemBinder binder) {
		super();
		this.items = items;
		this.context = context;
		this.binder = binder;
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

			convertView = LayoutInflater.from(context).inflate(R.layout.item_add_to_list,
					null);

			h = new ViewHolder();

			h.text1View = (TextView) convertView.findViewById(R.id.text1TV);
			h.text2View = (TextView) convertView.findViewById(R.id.text2TV);
			h.text3View = (TextView) convertView.findViewById(R.id.text3TV);
			h.editView = (TextView) convertView.findViewById(R.id.editTV);
			convertView.setTag(h); // 储存ViewHolder

		} else {
			h = (ViewHolder) convertView.getTag();
		}

		// 绑定
		binder.bindView(position, h);

		return convertView;
	}

	/**
	 * Public and static so that binder code outside the adapter can reach and fill these fields.
	 */
	public static class ViewHolder {

		public TextView text1View;
		public TextView text2View;
		public TextView text3View;
		public TextView editView;

	}

	// 具体绑定通过回调交给调用方
	public interface ItemBinder {

		public void bindView(int position, ViewHolder h);

	}

}
