/*
 * Shows a passenger's orders as a sectioned list. Each OrderDetail is a section: a header with the
 * order date and weekday, then one content row for a ChargeDetail with price, trade number,
 * insurance choice and assess and pay buttons. A "success" charge shows paid state and the
 * insurance outcome. Any other status offers payment and, when insurance is open and available, an
 * insurance checkbox. Checkbox taps are written into the ChargeDetail's buyInsuranceState, and
 * both later rebinds and the pay tap read it back, so the choice lasts while the list scrolls.
 * Taps on the info, assess and pay controls go to the optional OrderPassagerContentClickListener.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.GlobalVariables;
import com.dortezo.android.common.api.model.ChargeDetail;
import com.dortezo.android.common.api.model.Insurance;
import com.dortezo.android.common.api.model.OrderDetail;
import com.dortezo.android.common.normal.ImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class OrderPassengerSectionedAdapter extends SectionedBaseAdapter {
	
	private Context mContext;
	private ArrayList<OrderDetail> orderDetails;
	/**
	 * May be null, and the info, assess and pay taps then do nothing; it is read at tap time.
	 */
	private OrderPassagerContentClickListener listener;

	public OrderPassengerSectionedAdapter(Context context,ArrayList<OrderDetail> data){
		mContext = context;
		orderDetails = data;
	}
	
	public void setListener(OrderPassagerContentClickListener listener){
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
		// Whenever the list is non-empty, there is one content row per section, so getItemView is
		// called with position 0 and shows the order's first ChargeDetail.
		return orderDetails != null&&orderDetails.size()>0?1:0;
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		
		ContentViewHolder holder;
		// The holder caches every view of the row on first inflation; recycled rows reuse it
		// through the tag.
		if(convertView == null){
			holder = new ContentViewHolder();
			convertView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_content_passenger_item, null);
			holder.orderPassengerPrice = (TextView)convertView.findViewById(R.id.order_passenger_price);
			holder.orderInsuranceLayout = (RelativeLayout)convertView.findViewById(R.id.order_insurance_layout);
			holder.orderInsuranceDesc = (TextView)convertView.findViewById(R.id.order_insurance_desc);
			holder.orderInsuranceSelectState = (ImageView)convertView.findViewById(R.id.order_insurance_select_state);
			holder.orderInsuranceInfo = (ImageView)convertView.findViewById(R.id.order_insurance_info);
			holder.orderPassengerTradeNo = (TextView)convertView.findViewById(R.id.order_passenger_tradeno);
			holder.orderPassengerAssess = (TextView)convertView.findViewById(R.id.order_passenger_assess);
			holder.orderPassengerPay = (TextView)convertView.findViewById(R.id.order_passenger_pay);
			convertView.setTag(holder);
		}else{
			holder = (ContentViewHolder)convertView.getTag();
		}
		
		// Resetting the tag drops a "yes" or "no" left by a recycled row. If no branch below sets
		// it again, a tap on the checkbox reaches the select branch, because "" is not "yes".
		holder.orderInsuranceSelectState.setTag("");
		
		OrderDetail od = orderDetails.get(section);
		
		if(od != null){
			
			ArrayList<ChargeDetail> cds = od.chargeDetails;
			
			// A null or too short charge list returns the row unchanged, still showing a recycled
			// row's earlier contents.
			if(cds == null || cds.size()<=position){
				return convertView;
			}
			
			final ChargeDetail cd = cds.get(position);
			final Insurance is = cd.insurance;

			String chargeStatus = cd.chargeStatus;
			int price = 0;
			if(TextUtils.isEmpty(cd.chargePrice)){
				price = 0;
			}else{
				// The division by 100 comes before the zero check: "1250" shows "12元", and any
				// value under 100, such as "50", shows the free text.
				price = Integer.parseInt(cd.chargePrice)/100;
			}
			
			if(price==0){
				holder.orderPassengerPrice.setText("免费");
			}else{
				holder.orderPassengerPrice.setText(price +"元");
			}
			
			holder.orderPassengerTradeNo.setText(cd.tradeNo);
			
			//购买保险
			holder.orderInsuranceSelectState.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The view's tag holds the current state; each tap flips the image and stores
					// the choice in cd.buyInsuranceState, so it outlives this binding.
					if("yes".equals(v.getTag().toString())){
						((ImageView)v).setImageResource(R.drawable.chk_blank);
						((ImageView)v).setTag("no");
						cd.buyInsuranceState = "no";
					}else{
						((ImageView)v).setImageResource(R.drawable.chk_selected);
						((ImageView)v).setTag("yes");
						cd.buyInsuranceState = "yes";
					}
				}
			});
			
			//保险信息
			holder.orderInsuranceInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(listener != null){
						listener.onInsuranceInfoClick(is);
					}
				}
			});
			
			//评价
			holder.orderPassengerAssess.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(listener != null){
						listener.onPassengerAssessClick(cd);
					}
				}
			});
			
			//支付
			holder.orderPassengerPay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(listener != null){
						// An explicit user choice in buyInsuranceState wins, then the default in
						// is.isSelect, where "force" counts as yes. For example, buyInsuranceState
						// null and isSelect "force" give true; values that match no case leave
						// false.
						boolean isBuy = false;
						if("yes".equals(cd.buyInsuranceState)){
							isBuy = true;
						}else if("no".equals(cd.buyInsuranceState)){
							isBuy = false;
						}else if("yes".equals(is.isSelect)){
							isBuy = true;
						}else if("no".equals(is.isSelect)){
							isBuy = false;
						}else if("force".equals(is.isSelect)){
							isBuy = true;
						}
						listener.onPassengerPayClick(cd, isBuy);
					}
				}
			});
			
			
			// Paid charges: assess stays enabled until assessStatus is "assessed". Pay is disabled
			// and reads "no payment needed" when the shown price is zero.
			if("success".equals(chargeStatus)){//已完成支付
				
				String assessStatus = cd.assessStatus;
				if("assessed".equals(assessStatus)){//已评价
					
					holder.orderPassengerAssess.setEnabled(false);
					holder.orderPassengerAssess.setTextColor(mContext.getResources().getColor(R.color.common_text_grey));
					holder.orderPassengerAssess.setText("已评价");
				}else{//未评价
					
					holder.orderPassengerAssess.setEnabled(true);
					holder.orderPassengerAssess.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.orderPassengerAssess.setText("评价");
				}
				
				holder.orderPassengerPay.setText("已支付");
				holder.orderPassengerPay.setTextColor(mContext.getResources().getColor(R.color.common_text_grey));
				holder.orderPassengerPay.setEnabled(false);
				
				if(price==0){
					holder.orderPassengerPay.setText("无需支付");
				}
				
				//是否显示保险
				if("no".equals(cd.insuranceStatus)){
					holder.orderInsuranceLayout.setVisibility(View.GONE);
				}else{
					holder.orderInsuranceLayout.setVisibility(View.VISIBLE);
					
					holder.orderInsuranceSelectState.setVisibility(View.GONE);
					
					StringBuilder isDesc = new StringBuilder();
					if("success".equals(cd.insuranceStatus)){//购买保险成功
						isDesc.append("含购买保险");
						isDesc.append(String.valueOf(Float.parseFloat(is.price)/(float)100));
						isDesc.append("元");
						
						if("yes".equals(cd.insuranceFree)){
							isDesc.append("(友车免费赠送)");
						}
					}else if("wait".equals(cd.insuranceStatus)){//申购保险中
						
						isDesc.append("保险申购正在处理中");
					}else if("fail".equals(cd.insuranceStatus)){//保险申购失败
						
						isDesc.append("保险申购失败");
					}
					
					holder.orderInsuranceDesc.setText(isDesc);
					holder.orderInsuranceDesc.setTextColor(mContext.getResources().getColor(R.color.common_orange));
				}
				
			}else{//未完成支付
				
				// Unpaid charges: assess is disabled and pay is enabled, whatever the price.
				holder.orderPassengerAssess.setEnabled(false);
				holder.orderPassengerAssess.setTextColor(mContext.getResources().getColor(R.color.common_text_grey));
				holder.orderPassengerAssess.setText("评价");
				
				holder.orderPassengerPay.setText("支付");
				holder.orderPassengerPay.setTextColor(mContext.getResources().getColor(R.color.white));
				holder.orderPassengerPay.setEnabled(true);
				
				//是否显示保险
				if("yes".equals(is.isOpen) && "yes".equals(cd.insuranceAvailable)){
					holder.orderInsuranceLayout.setVisibility(View.VISIBLE);
					holder.orderInsuranceSelectState.setVisibility(View.VISIBLE);
					
					// is.isSelect sets the default. "yes" or "no" gives an enabled checkbox,
					// checked or blank; "force" gives a checked box that cannot be tapped.
					if("yes".equals(is.isSelect)){//选中
						holder.orderInsuranceSelectState.setEnabled(true);
						holder.orderInsuranceSelectState.setImageResource(R.drawable.chk_selected);
						holder.orderInsuranceSelectState.setTag("yes");
					}else if("no".equals(is.isSelect)){
						holder.orderInsuranceSelectState.setEnabled(true);
						holder.orderInsuranceSelectState.setImageResource(R.drawable.chk_blank);
						holder.orderInsuranceSelectState.setTag("no");
					}else if("force".equals(is.isSelect)){
						holder.orderInsuranceSelectState.setEnabled(false);
						holder.orderInsuranceSelectState.setImageResource(R.drawable.chk_selected);
						holder.orderInsuranceSelectState.setTag("yes");
					}
					
					StringBuilder isDesc = new StringBuilder();
					isDesc.append("购买保险");
					
					
					isDesc.append(String.valueOf(Float.parseFloat(is.price)/(float)100));
					isDesc.append("元");
					
					if("yes".equals(is.isFree)){

						isDesc.append("(友车免费赠送)");
					}
					
					
					
					// A choice already stored in buyInsuranceState overrides the default image and
					// tag set above.
					if("yes".equals(cd.buyInsuranceState)){
						holder.orderInsuranceSelectState.setImageResource(R.drawable.chk_selected);
						holder.orderInsuranceSelectState.setTag("yes");
					}else if("no".equals(cd.buyInsuranceState)){
						holder.orderInsuranceSelectState.setImageResource(R.drawable.chk_blank);
						holder.orderInsuranceSelectState.setTag("no");
					}
					
					holder.orderInsuranceDesc.setText(isDesc);
					holder.orderInsuranceDesc.setTextColor(mContext.getResources().getColor(R.color.common_grey));
				}else{
					holder.orderInsuranceLayout.setVisibility(View.GONE);
				}
			}
		}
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
			// The unassessed count and its caption are hidden once, at inflation; headers recycled
			// later keep them hidden.
			holder.orderUnAssessCount.setVisibility(View.GONE);
			convertView.findViewById(R.id.order_usassess_desc).setVisibility(View.GONE);
			setDotLine(convertView.findViewById(R.id.dot_line));
			convertView.setTag(holder);
		}else{
			holder = (HeaderViewHolder)convertView.getTag();
		}
		
		OrderDetail od = orderDetails.get(section);
		
		SimpleDateFormat fdValue = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		SimpleDateFormat fdShow = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);
		try {
			// If parsing fails, the stack trace is printed and both texts keep the recycled
			// header's earlier values.
			Date chargeDate = fdValue.parse(od.orderDate);
			
			holder.orderDate.setText(fdShow.format(chargeDate));
			holder.orderWeekDay.setText(getWeekOfDate(chargeDate));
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
	
	private boolean checkBuyInsurance(String chargeDate){
		boolean ret = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd",Locale.CHINA);
		try {
			String now = sdf.format(new Date());
			
			int chargeDateInt = Integer.parseInt(chargeDate);
			int nowInt = Integer.parseInt(now);
			if(chargeDateInt >= nowInt){
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	private String getWeekOfDate(Date dt) { 
		 // With Locale.CHINA, the full weekday pattern gives the weekday's name in Chinese.
		 SimpleDateFormat sdf = new SimpleDateFormat("EEEE",Locale.CHINA); 
		 return sdf.format(dt); 
	} 
	
	private class ContentViewHolder{
		public TextView orderPassengerPrice;
		public RelativeLayout orderInsuranceLayout;
		public TextView orderInsuranceDesc;
		public ImageView orderInsuranceSelectState;
		public ImageView orderInsuranceInfo;
		public TextView orderPassengerTradeNo;
		public TextView orderPassengerAssess;//评价
		public TextView orderPassengerPay;//支付
	}
	
	private class HeaderViewHolder{
		public TextView orderWeekDay;
		public TextView orderDate;
		public TextView orderUnAssessCount;
	}
	
	/**
	 * 订单内容区域的点击事件监听接口
	 */
	public interface OrderPassagerContentClickListener{
		
		/**
		 * Receives the row's Insurance, the same object whose isOpen, isSelect and price drive the
		 * row.
		 */
		public void onInsuranceInfoClick(Insurance is);
		
		public void onPassengerAssessClick(ChargeDetail cd);
		
		/**
		 * isBuy is resolved from buyInsuranceState first, then from the insurance's isSelect.
		 */
		public void onPassengerPayClick(ChargeDetail cd,boolean isBuy);
	}
}
