/*
 * Binds each map in a list of route records to a recycled row that shows departure time,
 * endpoints, car, price, a status label, badge counts and the poster's avatar. getView inflates
 * the row layout only when no view is offered for reuse, and caches its children in a ViewHolder
 * tag. It reads every value by key with toString(), and parses numbers and second-based timestamps
 * from those strings. The two badge click handlers update shared unread counters in
 * GlobalVariables, zero the badge value in the same map so the next bind hides it, and start a
 * screen for result with request code 3004. The casts in those handlers require the Context to be
 * an Activity, and an IndexActivity when a row has from_my_route set to "yes".
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.IndexActivity;
import com.telderex.android.activity.OrderDriverActivity;
import com.telderex.android.activity.OrderPassengerActivity;
import com.telderex.android.activity.RouteNoticeListActivity;
import com.telderex.android.normal.GlobalVariables;
import com.telderex.android.normal.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MyRouteListViewAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views so a reused row skips findViewById; getView fills it once per
	 * inflated view.
	 */
	static class ViewHolder{//给listview每行控件命名
		TextView createTimeTextView;
		TextView startDateTextView;
		TextView startNameTextView;
		TextView endNameTextView;
		TextView startCircleNameTextView;
		TextView endCircleNameTextView;
		TextView carInfoTextView;
		TextView noticeCountTextView;
		TextView orderCountTextView;
		TextView busTimeTitleTextView;
		TextView seatTextView;
		TextView priceTextView;
		TextView priceTitleTextView;
		TextView userNameTextView;
		LinearLayout priceLayout;
		ImageView headerImageView;
		TextView statusTextView;
		Button xiangceButton;
		Button bianjiButton;
		Button renzhengButton;
		ImageView headerVImage;
		ImageView busStatusImageView;
		LinearLayout noticeCountLayout;
		LinearLayout orderCountLayout;	
	}
	
	private Context mContext = null;
	/**
	 * Keyed by server field names; keys read without a null check (such as long_flag, startName,
	 * price, routeType, userName, userHeader) must be present, or toString() throws while binding.
	 */
	private List<HashMap<String, Object>> data;
	
	
	public MyRouteListViewAdapter(Context context, List<HashMap<String, Object>> data ) {
		this.mContext = context;
		this.data = data;
	}

	public int getCount() {
		// data itself must be non-null, since isEmpty() is called on it; an empty list gives 0
		// rows.
		return (!data.isEmpty()) ? data.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the map at position; an empty list returns null instead of throwing.
		return (!data.isEmpty()) ? data.get(position) : null;
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			// Inflating with a null root ignores the layout params declared on the item's root
			// view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_route_list_item3,null);
			holder = new ViewHolder();
			holder.createTimeTextView = (TextView) convertView.findViewById(R.id.ucar_create_time_textview);
			holder.startDateTextView = (TextView) convertView.findViewById(R.id.ucar_img_date_textview);
			holder.startNameTextView =(TextView) convertView.findViewById(R.id.start_addr_textview);
			holder.endNameTextView =(TextView) convertView.findViewById(R.id.end_addr_textview);
			holder.startCircleNameTextView =(TextView) convertView.findViewById(R.id.start_addr_cicle_textview);
			holder.endCircleNameTextView =(TextView) convertView.findViewById(R.id.end_addr_circle_textview);
			holder.carInfoTextView = (TextView) convertView.findViewById(R.id.ucar_car_info_textview);
			holder.noticeCountTextView = (TextView) convertView.findViewById(R.id.my_route_notice_counte_textview);
			holder.orderCountTextView = (TextView) convertView.findViewById(R.id.my_route_order_count_textview);
			holder.busTimeTitleTextView = (TextView) convertView.findViewById(R.id.ucar_bus_time_title_textview);
			holder.seatTextView = (TextView) convertView.findViewById(R.id.ucar_seat_textview);
			holder.priceTextView = (TextView) convertView.findViewById(R.id.ucar_price_textview);
			holder.priceTitleTextView = (TextView) convertView.findViewById(R.id.ucar_price_title_textview);
			holder.userNameTextView = (TextView) convertView.findViewById(R.id.ucar_username_textview);
			holder.priceLayout = (LinearLayout) convertView.findViewById(R.id.index_route_list_price_button);
			holder.headerImageView = (ImageView) convertView.findViewById(R.id.ucar_item_header_imageview);
			holder.statusTextView = (TextView)convertView.findViewById(R.id.my_route_list_item_status_image);
			holder.headerVImage = (ImageView) convertView.findViewById(R.id.ucar_item_header_v_imageview);
			holder.busStatusImageView = (ImageView) convertView.findViewById(R.id.index_route_list_item_bus_status_imageview);
			holder.noticeCountLayout = (LinearLayout) convertView.findViewById(R.id.my_route_notice_counte_layout);
			holder.orderCountLayout = (LinearLayout) convertView.findViewById(R.id.my_route_order_count_layout);
			// The holder travels on the view's tag; the else branch relies on every reused view
			// having been built by this branch.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 更新列表数据 
		final HashMap<String, Object> obj = data.get(position);	// 获取关系型对象

		//获取时间对象
		
		Date date = new Date(Long.parseLong(obj.get("startTime")
				.toString()) * 1000L);
		// startTime above holds seconds and is multiplied by 1000L for Date's milliseconds. Both
		// formats use the Chinese locale, and HH:mm gives 24-hour time such as 08:05.
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm",Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		// Each visibility is set on both branches because a reused row keeps whatever the previous
		// row left; an identity of 2 shows the badge over the avatar, and any other value or a
		// missing key hides it.
		if (obj.get("identity") != null
				&& Integer.parseInt(obj.get("identity").toString()) == 2) {
			holder.headerVImage.setVisibility(View.VISIBLE);
		} else {
			holder.headerVImage.setVisibility(View.GONE);
		}

		// 设置上下班标记
		if (obj.get("route_category") != null&&"3".equals(obj.get("route_category").toString())) {//上下班类型
			// route_category "3" gets the commute icon and "4" the long-term icon; any other value
			// or a missing key hides the icon.
			holder.busStatusImageView.setVisibility(View.VISIBLE);
			holder.busStatusImageView
					.setImageResource(R.drawable.img_bus_route_status);
		} else if (obj.get("route_category") != null&&"4".equals(obj.get("route_category").toString())) {//长期类型
			holder.busStatusImageView.setVisibility(View.VISIBLE);
			holder.busStatusImageView
					.setImageResource(R.drawable.img_long_route_status);
		} else {
			holder.busStatusImageView.setVisibility(View.GONE);
		}

		// 设置时间，长期路线显示长期，长期路线且为上下班显示时间，单次显示第一次发车时间
		if (obj.get("long_flag").toString().equals("1")) {
			// Within long routes (long_flag "1"), category 3 shows a month plus the clock time,
			// while other long routes prefix route_schedule_str to the time.
			if (obj.get("route_category") != null && "3".equals(obj.get("route_category").toString())) {
				holder.busTimeTitleTextView.setVisibility(View.VISIBLE);
				holder.startDateTextView.setVisibility(View.GONE);
				Date busDate = new Date(Long.parseLong(obj.get("effect_month").toString()) * 1000L);
				// getMonth() is zero-based, so the +1 is integer addition done before the string
				// is joined; an index of 2 with a 08:05 start gives "3月  08:05".
				holder.busTimeTitleTextView.setText(busDate.getMonth() + 1 + "月  " + sdf1.format(date));
			} else {
				holder.busTimeTitleTextView.setVisibility(View.GONE);
				holder.startDateTextView.setVisibility(View.VISIBLE);
				holder.startDateTextView.setText(obj.get("route_schedule_str").toString() + sdf1.format(date));
			}
		} else {
			holder.busTimeTitleTextView.setVisibility(View.GONE);
			holder.startDateTextView.setVisibility(View.VISIBLE);
			// Single-trip rows show the full date and time, such as "2024-03-01 08:05" in
			// yyyy-MM-dd HH:mm form.
			holder.startDateTextView.setText(sdf2.format(date) + " "+ sdf1.format(date));
		}
		
		// 设置起点所属的行政区，如不存在，则不显示
		if(obj.get("start_area_name") != null&&!obj.get("start_area_name").toString().equals("")){	
			// The start district appears only when its value is non-null and non-empty.
			holder.startCircleNameTextView.setVisibility(View.VISIBLE);
			holder.startCircleNameTextView.setText(obj.get("start_area_name").toString());
		} else {
			holder.startCircleNameTextView.setVisibility(View.GONE);
		}
		
		holder.startNameTextView.setText(obj.get("startName").toString());
		//设置终点所属的行政区
		if (obj.get("end_area_name") != null&&!obj.get("end_area_name").toString().equals("")) {
			holder.endCircleNameTextView.setVisibility(View.VISIBLE);
			holder.endCircleNameTextView.setText(obj.get("end_area_name").toString());
		} else {
			holder.endCircleNameTextView.setVisibility(View.GONE);
		}
		holder.endNameTextView.setText(obj.get("endName").toString());
		// Surrounding whitespace in the brand string is trimmed before display.
		holder.carInfoTextView.setText(obj.get("carBrand").toString().trim());
		
		// The badge appears only for a positive count; a non-numeric value throws
		// NumberFormatException.
		if(obj.get("pay_msg_num")!=null&&Integer.parseInt(obj.get("pay_msg_num").toString())>0){
			holder.orderCountTextView.setVisibility(View.VISIBLE);
			holder.orderCountTextView.setText(obj.get("pay_msg_num").toString());
		} else {
			holder.orderCountTextView.setVisibility(View.GONE);
		}
		if(obj.get("route_unread")!=null&&Integer.parseInt(obj.get("route_unread").toString())>0){
			holder.noticeCountTextView.setVisibility(View.VISIBLE);
			holder.noticeCountTextView.setText(obj.get("route_unread").toString());
		} else {
			holder.noticeCountTextView.setVisibility(View.GONE);
		}
		Log.i("dortezo_myRoute",""+Integer.parseInt(obj.get("price").toString()));
		// The price block is shown only for rows whose routeType is "find_passenger".
		if(obj.get("routeType").toString().equals("find_passenger")){//司机列表显示价格，乘客则不显示
			holder.priceLayout.setVisibility(View.VISIBLE);
		} else {
			holder.priceLayout.setVisibility(View.GONE);
		}
		// The unit title is made visible on every bind, because the free-ride path below hides it
		// and the row may be reused.
		holder.priceTitleTextView.setVisibility(View.VISIBLE);
		// Integer division by 100 truncates: 2550 shows "25" with "元/月" for category 3, or "元/位"
		// otherwise. 99 divides to 0 and goes to the else branch, where find_passenger shows "免费"
		// with no unit, and other types show "0" with the unit title still visible.
		if (Integer.parseInt(obj.get("price").toString()) / 100 > 0) {
			holder.priceTextView.setText(""+ Integer.parseInt(obj.get("price").toString()) / 100);
			holder.priceTitleTextView.setVisibility(View.VISIBLE);
			if(obj.get("route_category") != null&&"3".equals(obj.get("route_category").toString())){//上下班类型
				holder.priceTitleTextView.setText("元/月");
			}else{
				holder.priceTitleTextView.setText("元/位");
			}
		} else {
			if(obj.get("routeType").toString().equals("find_passenger")){
				holder.priceTextView.setText("免费");
				holder.priceTitleTextView.setVisibility(View.GONE);
			} else {
				holder.priceTextView.setText("0");
			}
		}
		holder.userNameTextView.setText(obj.get("userName").toString());
		// Status values "1" to "9" each pick a label background; any other value sets none. When
		// the key is missing, neither the label nor the creation time is set.
		if (obj.get("participant_status") != null) {
			if (obj.get("participant_status").toString().equals("1")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_running);
			} else if (obj.get("participant_status").toString().equals("2")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_waiting);
			} else if (obj.get("participant_status").toString().equals("5")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_finish);
			} else if (obj.get("participant_status").toString().equals("4")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_expire);
			} else if (obj.get("participant_status").toString().equals("3")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_cancel);
			} else if (obj.get("participant_status").toString().equals("6")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_invite);
			} else if (obj.get("participant_status").toString().equals("7")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_refuse);
			} else if (obj.get("participant_status").toString().equals("8")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_be_refused);
			} else if (obj.get("participant_status").toString().equals("9")) {
				holder.statusTextView
						.setBackgroundResource(R.drawable.schedule_img_label_quit);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
			// participant_time is also in seconds, and is shown as "创建时间" plus a yyyy年MM月dd日 date
			// and an HH:mm time.
			Date createDate = new Date(Long.parseLong(obj.get("participant_time").toString()) * 1000L);
			holder.createTimeTextView.setText("创建时间  " + sdf.format(createDate) + " "+ sdf1.format(createDate));
		}
		// loadImage
		holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
		// The placeholder is set first so a reused row does not show the previous user's avatar
		// while the image loads.
		ImageUtil.loadImage(mContext,obj.get("userHeader").toString(), holder.headerImageView, 0, 0);
		
		// 未读通知数点击事件
		holder.noticeCountLayout.setOnClickListener(new View.OnClickListener() {// 通知数
					
					// Acts only when the unread count is positive. The global route counter is
					// lowered but never below zero. A row from the user's own routes then has
					// IndexActivity refresh its count; otherwise the history counter is lowered,
					// also with a floor of zero.
					public void onClick(View v) {
						if (Integer.parseInt(obj.get("route_unread").toString()) > 0) {
							if (GlobalVariables.getRouteUnReadMsgCount() > 0) {
								GlobalVariables.setRouteUnReadMsgCount(GlobalVariables.getRouteUnReadMsgCount() - 1);
							}
							if (obj.get("from_my_route") != null && obj.get("from_my_route").toString().equals("yes")) {
								((IndexActivity)mContext).updateUnReadCount();
							} else if (GlobalVariables.getHistoryRouteUnReadMsgCount() > 0) {
								GlobalVariables.setHistoryRouteUnReadMsgCount(GlobalVariables.getHistoryRouteUnReadMsgCount() - 1);
							}
						}
						// Hides the count TextView directly, since the list is not redrawn here;
						// it must be the layout's second child, and the size check avoids an index
						// error when there are fewer children.
						if (((LinearLayout) v).getChildCount() >= 2) {
							((TextView) ((LinearLayout) v).getChildAt(1)).setVisibility(View.GONE);
						}
						
						// Zeroing the map value keeps the badge hidden when this row is bound
						// again.
						obj.put("route_unread", "0");
					Intent intent = new Intent(mContext,RouteNoticeListActivity.class);//跳转
					Bundle bd = new Bundle();
					// route_id is passed to the notice list, and request code 3004 is shared with
					// the payment handler.
					bd.putString("route_id", obj.get("route_id").toString() );
					intent.putExtras(bd);
					((Activity)mContext).startActivityForResult(intent, 3004);
					}
				});

		// 未付款数单击事件
		holder.orderCountLayout.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						//是否是司机
						boolean is_driver = Boolean.parseBoolean(obj.get("is_dirver").toString());
						Intent intent;
						
						if (is_driver) {
							intent = new Intent(mContext,OrderDriverActivity.class);
						} else {
							intent = new Intent(mContext,OrderPassengerActivity.class);
						}

						// This hides the badge before the count is checked, so the hide happens
						// even for a zero count.
						if (((LinearLayout) v).getChildCount() >= 2) {
							((TextView) ((LinearLayout) v).getChildAt(1)).setVisibility(View.GONE);
						}
						
						// The same counter bookkeeping as the notice handler, driven by
						// pay_msg_num instead of route_unread.
						if (Integer.parseInt(obj.get("pay_msg_num").toString()) > 0) {
							if (GlobalVariables.getRouteUnReadMsgCount() > 0) {
								GlobalVariables.setRouteUnReadMsgCount(GlobalVariables.getRouteUnReadMsgCount() - 1);
							}
							if (obj.get("from_my_route") != null && obj.get("from_my_route").toString().equals("yes")) {
								((IndexActivity)mContext).updateUnReadCount();
							} else if (GlobalVariables.getHistoryRouteUnReadMsgCount() > 0) {
								GlobalVariables.setHistoryRouteUnReadMsgCount(GlobalVariables.getHistoryRouteUnReadMsgCount() - 1);
							}
						}

						// Keeps the payment badge hidden on the next bind of this row.
						obj.put("pay_msg_num", "0");
						
						Bundle bd = new Bundle();
						bd.putString("route_id", obj.get("route_id").toString() );
						intent.putExtras(bd);
						((Activity)mContext).startActivityForResult(intent, 3004);

					}
				});
		
		return convertView;
	}
	
};
