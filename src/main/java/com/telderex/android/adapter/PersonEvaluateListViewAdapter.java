/*
 * Binds a list of evaluation records, each a string-keyed map, to the rows of a list. getView
 * inflates or recycles a row, caches its child views in a ViewHolder stored as the row's tag, and
 * fills in the name, comment, date, badge, star rating and avatar from the map. getCount, getItem
 * and getView all read the list object given to the constructor, and addItem appends to that same
 * list. Tapping a row's avatar opens UserHomeActivity with that row's uid.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.view.MyListView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class PersonEvaluateListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<HashMap<String, Object>> data;
	private MyListView listView;

	/**
	 * The list reference is stored as given, so items added here or by the caller appear in the
	 * same list.
	 */
	public PersonEvaluateListViewAdapter(Context c,
			List<HashMap<String, Object>> data) {
		this.mContext = c;
		this.data = data;
	}

	@Override
	public int getCount() {
		// This always equals data.size(), so an empty list gives 0.
		return (!data.isEmpty()) ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An empty list gives null; otherwise an index outside the list throws from List.get.
		return (!data.isEmpty()) ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, a new row is inflated and its children are looked up once.
		// Otherwise the holder saved as the tag is reused, so findViewById runs only on first
		// inflation.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.evaluate_list_item, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.evaluate_list_item_name_textview);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.evaluate_list_item_content_textview);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.evaluate_list_item_time_textview);
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_list_item_header_imageview);
			holder.headerVImageView = (ImageView) convertView
					.findViewById(R.id.evaluate_list_item_header_v_imageview);
			holder.firstStarImageView = (ImageView) convertView
					.findViewById(R.id.home_index_first_star_imageview);
			holder.secondStarImageView = (ImageView) convertView
					.findViewById(R.id.home_index_second_star_imageview);
			holder.thirdStarImageView = (ImageView) convertView
					.findViewById(R.id.home_index_third_star_imageview);
			holder.forthStarImageView = (ImageView) convertView
					.findViewById(R.id.home_index_forth_star_imageview);
			holder.fifthStarImageView = (ImageView) convertView
					.findViewById(R.id.home_index_fifth_star_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The map is final so the click listener below captures this row's data. Each bind
		// replaces the avatar's listener, so a recycled row never opens the previous item's user.
		final HashMap<String, Object> obj = data.get(position);

		holder.nameTextView.setText(obj.get("name").toString());
		// An empty comment hides the text view. Both branches set visibility because a recycled
		// row may arrive hidden or shown from its last item.
		if (("").equals(obj.get("content").toString())) {
			holder.contentTextView.setVisibility(View.GONE);
		} else {
			holder.contentTextView.setVisibility(View.VISIBLE);
			holder.contentTextView.setText(obj.get("content").toString());
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		// time holds seconds since the epoch, and multiplying by 1000 gives the milliseconds
		// SimpleDateFormat expects; the day is formatted in the device's default time zone.
		holder.timeTextView.setText(sdf.format(Long.parseLong(obj.get("time")
				.toString()) * 1000));
		// Stars two to five are reset to blank first, because a recycled row still shows the
		// previous item's stars. The first star is never changed here.
		holder.secondStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.thirdStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.forthStarImageView.setImageResource(R.drawable.img_star_blank);
		holder.fifthStarImageView.setImageResource(R.drawable.img_star_blank);
		// A missing identity hides the badge. A non-numeric one makes parseInt throw
		// NumberFormatException.
		if (obj.get("identity") != null
				&& Integer.parseInt(obj.get("identity").toString()) == 2) {
			holder.headerVImageView.setVisibility(View.VISIBLE);
		} else {
			holder.headerVImageView.setVisibility(View.GONE);
		}
		// Scores 3 to 10 fill stars two to five in half steps, with odd scores ending in a half
		// star and even ones in a full star. For example, 7 gives stars two and three full, four
		// half and five blank. Scores below 3 or above 10 leave all four blank.
		int score = Integer.parseInt(obj.get("score").toString());
		if (score == 3) {
			holder.secondStarImageView
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 4) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
		} else if (score == 5) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star_half);
		} else if (score == 6) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
		} else if (score == 7) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 8) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
		} else if (score == 9) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
			holder.fifthStarImageView
					.setImageResource(R.drawable.img_star_half);
		} else if (score == 10) {
			holder.secondStarImageView.setImageResource(R.drawable.img_star);
			holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			holder.forthStarImageView.setImageResource(R.drawable.img_star);
			holder.fifthStarImageView.setImageResource(R.drawable.img_star);
		}
		holder.headerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The cast requires the adapter to be built with an Activity context, or the tap
				// throws ClassCastException. The row's uid travels under the extra key "uid".
				Intent userHomeIntent = new Intent(mContext,
						UserHomeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", obj.get("uid").toString());
				userHomeIntent.putExtras(bundle);
				((Activity) mContext).startActivity(userHomeIntent);
			}
		});
		// The avatar URL comes from the userHeader key and is loaded into the same view that
		// carries the click listener.
		ImageUtil.loadImage(mContext, obj.get("userHeader").toString(),
				holder.headerImageView, 0, 0);
		return convertView;
	}

	/**
	 * 供给外部隐藏输入框
	 * 
	 */
	public void hideAll() {
		for (int i = 0; i < data.size(); i++) {
			getView(i, null, listView).findViewById(
					R.id.evaluate_item_content_editext).setVisibility(
					View.GONE);
		}
	}

	/**
	 * No change notification is sent here, so the list view shows the new item only after
	 * notifyDataSetChanged is called.
	 */
	public void addItem(HashMap<String, Object> item) {
		data.add(item);
	}

	/**
	 * Holds one row's child views so each rebind skips the view lookups; it is attached to the row
	 * with setTag.
	 */
	static class ViewHolder {
		TextView nameTextView;
		TextView contentTextView;
		TextView timeTextView;
		ImageView headerImageView;
		ImageView firstStarImageView;
		ImageView secondStarImageView;
		ImageView thirdStarImageView;
		ImageView forthStarImageView;
		ImageView fifthStarImageView;
		ImageView headerVImageView;
	}
}
