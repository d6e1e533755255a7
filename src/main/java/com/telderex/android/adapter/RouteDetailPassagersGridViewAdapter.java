/*
 * Fills a grid of passenger cells from a list of string-keyed maps. Each cell shows an avatar
 * loaded from url, the name, and a badge shown only when identity is 2. Cells are recycled through
 * a ViewHolder kept in the view's tag, and addItem appends to the same list the adapter reads.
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

public class RouteDetailPassagersGridViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<HashMap<String, Object>> data;

	public RouteDetailPassagersGridViewAdapter(Context c,
			List<HashMap<String, Object>> data) {
		this.mContext = c;
		this.data = data;
	}

	@Override
	public int getCount() {
		return (!data.isEmpty()) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (!data.isEmpty()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new cell is inflated only when none is recycled, and its three children are looked up
		// once and kept in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.route_detail_header, null);
			holder = new ViewHolder();
			holder.headerView = (ImageView) convertView
					.findViewById(R.id.route_detail_header_imagview);
			holder.headerVImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_header_v_imagview);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.route_detail_name_textview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> obj = data.get(position);
		// The avatar is reset to the default picture before loading, so a recycled cell starts
		// from it instead of the previous passenger's image.
		holder.headerView.setImageResource(R.drawable.img_profile_defult);
		ImageUtil.loadImage(mContext, obj.get("url").toString(),
				holder.headerView, 0, 0);
		holder.nameTextView.setText(obj.get("name").toString());

		// Visibility is set in both branches so a recycled cell does not keep the last passenger's
		// badge. A missing identity hides it.
		if (obj.get("identity") != null
				&& Integer.parseInt(obj.get("identity").toString()) == 2) {
			holder.headerVImageView.setVisibility(View.VISIBLE);
		} else {
			holder.headerVImageView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * This appends to the shared list without notifying the grid, so a refresh depends on
	 * notifyDataSetChanged.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}

	static class ViewHolder {
		ImageView headerView;
		ImageView headerVImageView;
		TextView nameTextView;
	}
}
