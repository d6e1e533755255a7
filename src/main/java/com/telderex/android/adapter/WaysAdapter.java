/*
 * Lists the pass-through cities of a route, one row per record showing its city value beside a
 * delete icon. Deleting removes the record from the list shared with the caller, refreshes this
 * adapter and asks the parent view to resize its list.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.view.FindPassagerLongRouteView;

import java.util.HashMap;
import java.util.List;

/**
 * 找乘客途经城市Adapter
 * */
public class WaysAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data;
	private Context context = null;

	/**
	 * Must be a FindPassagerLongRouteView by the time a delete is clicked, or the cast there
	 * throws ClassCastException.
	 */
	private Object parent;

	public WaysAdapter(Context context, List<HashMap<String, Object>> data,
			Object parent) {
		this.context = context;
		this.data = data;
		this.parent = parent;
	}

	@Override
	public int getCount() {

		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ways_item, null);

			holder = new ViewHolder();

			holder.deleteImageView = (ImageView) convertView
					.findViewById(R.id.ways_item_delete_button);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.ways_item_content_text);

			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the cached views from the tag.
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> obj = data.get(position);

		holder.contentTextView.setText(obj.get("city").toString());

		/**
		 * 响应删除
		 * */
		holder.deleteImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is fixed at bind time; notifyDataSetChanged then rebinds the rows,
				// giving each listener its new position before the next click.
				data.remove(position);
				// The parent's list height is reset after the refresh so it matches the shorter
				// list.
				notifyDataSetChanged();
				((FindPassagerLongRouteView) WaysAdapter.this.parent).resetWaysListHeight();
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView deleteImageView;

		TextView contentTextView;
	}
}
