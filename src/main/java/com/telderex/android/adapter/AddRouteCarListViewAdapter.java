package com.telderex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import cn.calrilia.android.R;

import com.telderex.android.normal.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the user's cars on the route forms: photo ("carHeader" url), model ("brand") and plate
 * ("chepai"). The check mark is hidden on every bind; the form shows it on the tapped row.
 */
public class AddRouteCarListViewAdapter extends SimpleAdapter {

	private Context context;

	public AddRouteCarListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.add_route_car_list_item, new String[] { "carHeader", "brand", "chepai" },
				new int[] { R.id.add_route_car_list_item_header_imageview, R.id.add_route_car_list_item_brand_textview,
						R.id.add_route_car_list_item_chepai_textview });
		this.context = context;
	}

	@Override
	public void setViewImage(ImageView v, String value) {
		ImageUtil.loadImage(context, value, v, 0, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.findViewById(R.id.add_route_car_list_item_select_imageview).setVisibility(View.INVISIBLE);
		return view;
	}
}
