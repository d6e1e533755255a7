/*
 * Binds a list of string-keyed maps to rows that show a name, an icon and a right arrow. Each map
 * must hold "name" and "icon" values, and a non-null "detail" value hides the arrow. addItem
 * appends to the same list the adapter reads, and it does not redraw the list.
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

import com.telderex.android.normal.ImageUtil;

import java.util.HashMap;
import java.util.List;

public class CarBrandListViewAdapter extends BaseAdapter {

	private Context mContext = null;

	private List<HashMap<String, Object>> data;
	
	public CarBrandListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The list must not be null. An empty list returns 0, which equals its size anyway.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.car_model_list_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView)convertView.findViewById(R.id.car_model_list_item_name_textview);
			holder.iconImageView = (ImageView)convertView.findViewById(R.id.car_model_list_item_icon_imageview);
			holder.rightImageView = (ImageView)convertView.findViewById(R.id.car_model_list_item_right_imageview);
			convertView.setTag(holder);  
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> obj = data.get(position);
		// Any row missing "name" or "icon" throws when its toString is called.
		holder.nameTextView.setText(obj.get("name").toString());
		// The placeholder is set before loading so a recycled row does not keep the previous row's
		// icon.
		holder.iconImageView.setImageResource(R.drawable.img_profile_defult);
		ImageUtil.loadImage(mContext,obj.get("icon").toString() , holder.iconImageView,0,0);
		// 有detail的项不显示右侧的箭头
		if (obj.get("detail") != null) {
			holder.rightImageView.setVisibility(View.GONE);
		}else {
			holder.rightImageView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * The list is not redrawn here, so callers must call notifyDataSetChanged after adding.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}

	static class ViewHolder {
		TextView nameTextView;
		ImageView rightImageView;
		ImageView iconImageView;
	}
}
