package com.telderex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import cn.calrilia.android.R;

import java.util.HashMap;
import java.util.List;

/**
 * Grid of the user's cars on the route forms: model ("brand") and plate ("chepai"); the car whose
 * "select" is "1" is shown checked.
 */
public class AddRouteCarGridViewAdapter extends SimpleAdapter {

	private List<HashMap<String, Object>> data;

	public AddRouteCarGridViewAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.car_item_new, new String[] { "brand", "chepai" },
				new int[] { R.id.car_item_new_select_button, R.id.car_item_new_chepai_textview });
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.car_item_new_select_button).setBackgroundResource(
				"1".equals(data.get(position).get("select")) ? R.drawable.btn_checked : R.drawable.btn_blank);
		return view;
	}
}
