/*
 * Shows a driver's orders as a sectioned list. Each OrderDetail in orderDetails is one section: a
 * header with the order's date, weekday and unassessed count, and one item row holding a grid of
 * that order's ChargeDetail records. The SectionedBaseAdapter base learns the layout from
 * getSectionCount and getCountForSection, then asks for header and item views by section index,
 * and both views read orderDetails at that same index. The nested grid adapter draws each record's
 * avatar, nickname, price and payment label, and a tapped cell's ChargeDetail goes to the optional
 * OrderPassagersClickListener.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.view.MyGridView;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.api.model.OrderDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderDriverSectionedAdapter extends SectionedBaseAdapter {
	
	private Context mContext;
	
	private ArrayList<OrderDetail> orderDetails;
	
	/**
	 * May stay null, and grid taps are then ignored; it is read at tap time, so setting it after
	 * rows are bound still takes effect.
	 */
	private OrderPassagersClickListener listener;

	public OrderDriverSectionedAdapter(Context context,ArrayList<OrderDetail> data){
		mContext = context;
		orderDetails = data;
	}
	
	public void setListener(OrderPassagersClickListener listener){
		this.listener = listener;
	}
	
	@Override
	public Object getItem(int section, int position) {
		
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	public void setData(ArrayList<OrderDetail> data) {
		
		orderDetails = data;
		notifyDataSetChanged();
	}
	
	public void clear(){
		orderDetails.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getSectionCount() {
		return orderDetails != null?orderDetails.size():0;
	}

	@Override
	public int getCountForSection(int section) {
		// Whenever the list is non-empty, each section has exactly one item row, the passenger
		// grid; the section argument is not consulted.
		return orderDetails != null&&orderDetails.size()>0?1:0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		MyGridView gridView = null;
		if(convertView == null){
			
			convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_content_driver_item, null);
			gridView = (MyGridView)convertView.findViewById(R.id.order_passengers);
			// The grid itself is stored as the row tag, so a recycled row skips inflation and the
			// view lookup.
			convertView.setTag(gridView);
		}else{
			gridView = (MyGridView)convertView.getTag();
		}
		
		final OrderDetail od = orderDetails.get(section);
		
		// The click listener is replaced on every bind because the row may be recycled for another
		// section; capturing od ties grid position n to entry n of od.chargeDetails.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if(listener != null){
					ChargeDetail cd = od.chargeDetails.get(position);
					listener.onPassengerClick(cd);
				}
			}
		});
		
		// A new grid adapter is built on every bind, so the grid always shows the current
		// section's chargeDetails.
		OrderPassagersGridViewAdapter passagersGridViewAdapter = new OrderPassagersGridViewAdapter(od.chargeDetails);
		gridView.setAdapter(passagersGridViewAdapter);
		
		return convertView;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		
		HeaderViewHolder holder;
		if(convertView == null){
			holder = new HeaderViewHolder();
			
			convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_header_item, null);
			holder.orderWeekDay = (TextView)convertView.findViewById(R.id.order_week_day);
			holder.orderDate = (TextView)convertView.findViewById(R.id.order_date);
			holder.orderUnAssessCount = (TextView)convertView.findViewById(R.id.order_unassess_count);
			// The dotted divider is set only when the header is first inflated, and recycled
			// headers keep it.
			setDotLine(convertView.findViewById(R.id.dot_line));
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder)convertView.getTag();
		}
		
		OrderDetail od = orderDetails.get(section);
		
		// orderDate must be in yyyy-MM-dd form and is shown again with year, month and day
		// suffixes and the weekday. If parsing fails, the stack trace is printed and all three
		// texts, including the unassessed count, keep what the recycled view last showed.
		SimpleDateFormat fdValue = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		SimpleDateFormat fdShow = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
		try {
			Date chargeDate = fdValue.parse(od.orderDate);
			holder.orderDate.setText(fdShow.format(chargeDate));
			holder.orderWeekDay.setText(getWeekOfDate(chargeDate));
			
			holder.orderUnAssessCount.setText(od.unAssessCount);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	private void setDotLine(View view){
		
		// Builds a bitmap SCREEN_WIDTH wide from the img_div drawable with
		// ImageUtils.createRepeater and uses it as the view's background.
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.img_div);
		Bitmap dotBmp = ImageUtils.createRepeater(GlobalVariables.SCREEN_WIDTH, bmp);
		view.setBackgroundDrawable(new BitmapDrawable(dotBmp));
	}
	
	private String getWeekOfDate(Date dt) { 
		 SimpleDateFormat sdf = new SimpleDateFormat("EEEE",Locale.CHINA); 
		 return sdf.format(dt); 
	} 
	
	private class HeaderViewHolder{
		public TextView orderWeekDay;
		public TextView orderDate;
		public TextView orderUnAssessCount;
	}
	
	public class OrderPassagersGridViewAdapter extends BaseAdapter{
		
		private ArrayList<ChargeDetail> data;
		
		public OrderPassagersGridViewAdapter(ArrayList<ChargeDetail> data){
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return !data.isEmpty()?data.size():0;
		}

		@Override
		public Object getItem(int position) {
			return !data.isEmpty()?data.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			OrderPassengerViewHolder holder;
			
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_passenger_item, null);
				holder = new OrderPassengerViewHolder();
				holder.head = (ImageView)convertView.findViewById(R.id.order_passenger_head);
				holder.star = (ImageView)convertView.findViewById(R.id.order_star);
				holder.label = (TextView)convertView.findViewById(R.id.order_label);
				holder.nick = (TextView)convertView.findViewById(R.id.order_passenger_nick);
				holder.price = (TextView)convertView.findViewById(R.id.order_price);
				convertView.setTag(holder);
			}else{
				holder = (OrderPassengerViewHolder)convertView.getTag();
			}
			
			ChargeDetail chargeDetail = data.get(position);
			
			// The placeholder is set before ImageUtil.loadImage is called, so a recycled cell
			// starts from it and not from the previous passenger's image.
			holder.head.setImageResource(R.drawable.img_profile_charge);
			ImageUtil.loadImage(mContext, chargeDetail.user.getHeaderPath(), holder.head,0,0);
			
			holder.nick.setText(chargeDetail.user.getNickName());
			
			// chargePrice is an integer count of hundredths, and integer division drops the
			// remainder: "1250" gives 1250/100 = 12 and shows "12元", while an empty or null value
			// shows "0元".
			int price = 0;
			if(TextUtils.isEmpty(chargeDetail.chargePrice)){
				price = 0;
			}else{
				price = Integer.parseInt(chargeDetail.chargePrice);
			}
			holder.price.setText(String.valueOf(price/100)+"元");
			
			// The star is hidden first and shown again only for "success", which clears a star
			// left on a recycled cell.
			holder.star.setVisibility(View.GONE);
			String chargeStatus = chargeDetail.chargeStatus;
			// create, wait and finish get the orange unpaid label. success gets the green paid
			// label and a star, grey when assessStatus is the literal text "null" and yellow when
			// it is "assessed".
			if(chargeStatus.equals("create") || chargeStatus.equals("wait") || chargeStatus.equals("finish")){																				//未支付
				holder.label.setBackgroundResource(R.drawable.order_img_label_orange);
				holder.label.setText("未支付");
			}else if(chargeStatus.equals("success")){
				holder.label.setBackgroundResource(R.drawable.order_img_label_green);
				holder.label.setText("已支付");
				holder.star.setVisibility(View.VISIBLE);
				if(chargeDetail.assessStatus.equals("null")){
					holder.star.setImageResource(R.drawable.order_img_star_grey);
				}else if(chargeDetail.assessStatus.equals("assessed")){
					holder.star.setImageResource(R.drawable.order_img_star_yellow);
				}
			}
			
			return convertView;
		}
		
		private class OrderPassengerViewHolder{
			ImageView head;
			ImageView star;
			TextView label;
			TextView nick;
			TextView price;
			
		}
	}
	
	/**
	 * Receives the ChargeDetail of the tapped grid cell.
	 */
	public interface OrderPassagersClickListener{
		public void onPassengerClick(ChargeDetail cd);
	}
}
