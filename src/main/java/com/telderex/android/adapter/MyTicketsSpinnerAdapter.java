/*
 * Supplies centred day labels for a spinner-style picker from a list of string maps, styling each
 * row as selected or normal by its "select" flag. getView reuses rows through a ContentViewHolder
 * tag. getItem and getItemId return null and 0 for every position, so callers must index the list
 * directly.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyTicketsSpinnerAdapter extends BaseAdapter {

	private ArrayList<HashMap<String, String>> data;
	private Context mContext;
		
	public MyTicketsSpinnerAdapter(Context context,ArrayList<HashMap<String, String>> data){
		mContext = context;
		this.data = data;//每行listview的数据源
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty rather than throwing.
		return (data!=null&&data.size()>0)?data.size():0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentViewHolder holder;//配置列表滑动缓存机制listvie模式
		if(convertView==null){
			holder = new ContentViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.my_ticket_item, null);
			holder.myTicketItemLayout = (LinearLayout) convertView.findViewById(R.id.my_ticket_item_layout);
			holder.spinnerDivider = convertView.findViewById(R.id.spinner_divider);
			holder.mainTextView = (TextView) convertView.findViewById(R.id.my_ticket_item_main_textview);
			holder.rightImageView = (ImageView) convertView.findViewById(R.id.my_ticket_item_right_button);
			convertView.setTag(holder);	
		}else{
			holder = (ContentViewHolder) convertView.getTag();
		}
		
		// Each map is expected to carry "day" for the label text.
		holder.mainTextView.setText(data.get(position).get("day"));
		holder.mainTextView.setGravity(Gravity.CENTER);
		// "select" must be present, or equals() throws on null. Both branches set background,
		// divider, colour and size, because a reused row keeps the last styling.
		if (data.get(position).get("select").equals("1")) {
			holder.myTicketItemLayout.setBackgroundColor(mContext.getResources().getColor(R.color.register_bg_color));
			holder.spinnerDivider.setVisibility(View.GONE);
			holder.mainTextView.setTextColor(mContext.getResources().getColor(R.color.common_orange));
			// The dimension is applied as raw pixels. Offset truncates, while the normal branch's
			// getDimensionPixelSize rounds.
			holder.mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelOffset(R.dimen.my_tickets_item_select_size));
		}else{
			holder.myTicketItemLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
			holder.spinnerDivider.setVisibility(View.VISIBLE);
			holder.mainTextView.setTextColor(mContext.getResources().getColor(R.color.common_grey));
			// The size is given in raw pixels, so the dimension resource is not scaled a second
			// time as sp.
			holder.mainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.my_tickets_item_normal_size));
		}
		
		return convertView;
	}
	/**
	 * 缓存显示的listito组件 提高效率
	 */
	private class ContentViewHolder
	{
		/**
		 * Filled once per inflated row in getView and reused through the view's tag.
		 */
		public LinearLayout myTicketItemLayout;//redio的选中背景
		public View spinnerDivider;//分隔线
		public TextView mainTextView;
		public ImageView rightImageView;
	}
}
