/*
 * Binds notice rows: SimpleAdapter maps the sender, route and content keys to their text views,
 * and getView adds a short time string built from create_time.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.normal.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Notice rows of MessageListView: sender, route, content and time ("create_time" in seconds).
 */
public class MessageListViewAdapter extends SimpleAdapter {

	private List<HashMap<String, Object>> data;

	public MessageListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.message_listview_item,
				new String[] { "send_user_name", "route_name", "content" },
				new int[] { R.id.message_listview_item_name_textview, R.id.message_listview_item_addr_textview,
						R.id.message_listview_item_msg_textview });
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create_time holds seconds and Date takes milliseconds, hence the multiply by 1000: a
		// value of 1000 becomes 1000000 ms. The value is read through toString(), so it may be
		// stored as a String or a number.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.message_listview_item_time_textview)).setText(StringUtil
				.getShortTime(new Date(Long.parseLong(data.get(position).get("create_time").toString()) * 1000)));
		return view;
	}
}
