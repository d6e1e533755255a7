/*
 * Fills each row of a route list from one string-keyed HashMap record, inflating
 * index_route_list_item3 only when the list view has no row to recycle and caching its child views
 * in a ViewHolder kept as the row tag. getView turns startTime seconds into a date line and lets
 * route_category pick a badge and, for fixed routes, the date layout. routeType chooses between a
 * passenger count with a chat button and a seat count with a price, and the price is shown in
 * units of 100. The record list is shared by reference with the caller, and addItem appends to it
 * without notifying the view.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.normal.ImageUtil;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 首页的加载适配器
 * */
public class UCarIndexListViewAdapter extends BaseAdapter {
	/**
	 * Used to inflate rows, read the stored user id, build the header URL and start the chat
	 * screen.
	 */
	private Context mContext = null;
	/**
	 * Held by reference, so changes the caller makes to this list, and appends from addItem, show
	 * up here after notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> data;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param data
	 * */
	public UCarIndexListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	/**
	 * 获得数量
	 * */
	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields 0.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// On an empty list any position returns null; on a non-empty list a position out of range
		// makes get throw.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever records are added or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Because rows are recycled, every view touched below must be set in each branch of its
		// condition, or it keeps what the previous record put there.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.index_route_list_item3, null);
			holder = new ViewHolder();
			holder.startDateTextView = (TextView) convertView
					.findViewById(R.id.ucar_img_date_textview);
			holder.startNameTextView = (TextView) convertView
					.findViewById(R.id.start_addr_textview);
			holder.endNameTextView = (TextView) convertView
					.findViewById(R.id.end_addr_textview);
			holder.startCircleNameTextView = (TextView) convertView
					.findViewById(R.id.start_addr_cicle_textview);
			holder.endCircleNameTextView = (TextView) convertView
					.findViewById(R.id.end_addr_circle_textview);
			holder.seatTextView = (TextView) convertView
					.findViewById(R.id.ucar_seat_textview);
			holder.priceTextView = (TextView) convertView
					.findViewById(R.id.ucar_price_textview);
			holder.priceTitleTextView = (TextView) convertView
					.findViewById(R.id.ucar_price_title_textview);

			holder.userNameTextView = (TextView) convertView
					.findViewById(R.id.ucar_username_textview);
			holder.carInfoTextView = (TextView) convertView
					.findViewById(R.id.ucar_car_info_textview);
			
			holder.busTimeTitleTextView = (TextView) convertView
					.findViewById(R.id.ucar_bus_time_title_textview);
			
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.ucar_item_header_imageview);
			
			holder.chatButton = (Button) convertView
					.findViewById(R.id.index_route_list_chat_button);
			
			holder.priceLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.index_route_list_price_button);
			
			holder.headerVImage=(ImageView) convertView
					.findViewById(R.id.ucar_item_header_v_imageview);
			
			holder.busStatusImageView = (ImageView) convertView
					.findViewById(R.id.index_route_list_item_bus_status_imageview);

			// The tag carries the holder so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the chat click listener below captures this record.
		final HashMap<String, Object> obj = data.get(position);


		// 时间转换
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm", Locale.CHINA);
		// Both formats use the device's default time zone.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// startTime holds seconds since the epoch and Date wants milliseconds, so 1,700,000,000
		// becomes 1,700,000,000,000; a missing key throws NullPointerException and non-digits
		// throw NumberFormatException.
		Date date = new Date(Long.parseLong(obj.get("startTime").toString())* 1000);
		
		//判断是否是定期班车
		if (obj.get("route_category")!=null && "3".equals(obj.get("route_category").toString())) {
			// Category "3" gets the regular bus badge and "4" the long route badge; any other
			// value, or none, hides the badge so a recycled row drops an old one.
			holder.busStatusImageView.setVisibility(View.VISIBLE);
			holder.busStatusImageView.setImageResource(R.drawable.img_bus_route_status);
		}
		/**
		 * 判断是否是长途线路
		 * */
		else if (obj.get("route_category")!=null && "4".equals(obj.get("route_category").toString())) {
			holder.busStatusImageView.setVisibility(View.VISIBLE);
			holder.busStatusImageView.setImageResource(R.drawable.img_long_route_status);
		}
		else {
			holder.busStatusImageView.setVisibility(View.GONE);
		}
		
		
		// 固定路线显示日期描述
		if (obj.get("long_flag").toString().equals("1")) {
			
			
			// long_flag must be present, since the check above calls toString on it; among these
			// rows, category "3" shows the month of effect_month plus the start time in the
			// separate title view and hides the date view.
			if (obj.get("route_category")!=null && "3".equals(obj.get("route_category").toString())) {
				holder.busTimeTitleTextView.setVisibility(View.VISIBLE);
				holder.startDateTextView.setVisibility(View.GONE);
				
				
				// effect_month is also in seconds, scaled to milliseconds like startTime.
				Date busDate = new Date(Long.parseLong(obj.get("effect_month").toString())* 1000);
				
				// getMonth is zero based, so adding 1 gives the calendar month; the two ints add
				// before the string join, so month index 2 with a start at 08:30 renders as 3月,
				// two spaces, then 08:30.
				holder.busTimeTitleTextView.setText(busDate.getMonth()+1 + "月  "
						+ sdf1.format(date));
			}
			else {
				// Other fixed routes join the schedule text straight onto the HH:mm time, with no
				// space between them.
				holder.busTimeTitleTextView.setVisibility(View.GONE);
				holder.startDateTextView.setVisibility(View.VISIBLE);
				holder.startDateTextView.setText(obj.get("route_schedule_str")
						.toString() + sdf1.format(date));
			}
			
			
		} else {
			// One-off routes show a day and time in the plain date view.
			holder.busTimeTitleTextView.setVisibility(View.GONE);
			holder.startDateTextView.setVisibility(View.VISIBLE);
			// 处理日期
			String str1 = sdf2.format(date);
			// Both sides use the same yyyy-MM-dd pattern, so a start anywhere within today's
			// calendar day matches.
			if (str1.equals(sdf2.format(new Date()))) {
				str1 = "今天  ";
			}
			// Tomorrow is taken as now plus 86,400,000 ms; once str1 holds the today label it can
			// no longer equal a date string, so at most one label applies.
			long data2 = new Date().getTime() + 24 * 60 * 60 * 1000;
			Date tomDate = new Date(data2);
			String str2 = sdf2.format(tomDate);
			if (str1.equals(str2)) {
				str1 = "明天  ";
			}
			// The result is a day label or the full yyyy-MM-dd date, then one space, then HH:mm.
			holder.startDateTextView.setText(str1 + " " + sdf1.format(date));
		}

		// 设置v图标
		if (obj.get("identity") != null
				&& Integer.parseInt(obj.get("identity").toString()) == 2) {
			// Only an identity of 2 shows the v mark over the header; a non-numeric identity
			// throws NumberFormatException.
			holder.headerVImage.setVisibility(View.VISIBLE);
		} else {
			holder.headerVImage.setVisibility(View.GONE);
		}

		if (obj.get("start_area_name") != null
				&& !obj.get("start_area_name").toString().equals("")) {
			// The area name shows only when present and not empty; otherwise its view is hidden,
			// not just cleared.
			holder.startCircleNameTextView.setText(obj.get("start_area_name")
					.toString());
			holder.startCircleNameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.startCircleNameTextView.setVisibility(View.GONE);
		}

		// startName, endName, carBrand, seat, routeType, price and userName are read without a
		// null check, so each record must carry them.
		holder.startNameTextView.setText(obj.get("startName").toString());

		if (obj.get("end_area_name") != null
				&& !obj.get("end_area_name").toString().equals("")) {
			holder.endCircleNameTextView.setText(obj.get("end_area_name")
					.toString());
			holder.endCircleNameTextView.setVisibility(View.VISIBLE);
		} else {
			holder.endCircleNameTextView.setVisibility(View.GONE);
		}

		holder.endNameTextView.setText(obj.get("endName").toString());

		holder.carInfoTextView.setText(obj.get("carBrand").toString().trim());

		// 显示剩余座位 或者乘客数
		if (obj.get("routeType").toString().equals("find_driver")) {
			// A find_driver record shows its passenger count and no price block; the chat button
			// is hidden only when the record's create_uid equals the stored user_id, that is, on
			// the user's own posting.
			holder.seatTextView.setText("乘客：" + obj.get("seat").toString());
			holder.priceLinearLayout.setVisibility(View.GONE);
			
			String uid = ConfigManager.getInstance(mContext).getProperty(
					"user_id").toString();

			if (uid != null && obj.get("create_uid")!=null && uid.equals(obj.get("create_uid").toString())) {
				holder.chatButton.setVisibility(View.GONE);
			} else {
				holder.chatButton.setVisibility(View.VISIBLE);
			}
			
		} else {

			// Any other routeType shows remaining seats followed by 位, the price block, and no
			// chat button.
			holder.seatTextView.setText("余座：" + obj.get("seat").toString() + "位");
			holder.chatButton.setVisibility(View.GONE);
			holder.priceLinearLayout.setVisibility(View.VISIBLE);

		}

		// The listener is replaced on every bind so a recycled row opens chat for its current
		// record, not the one it showed before.
		holder.chatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonChatActivity.class);

				Bundle bd = new Bundle();

				// The chat screen receives route flag 0, the poster's name, create_uid and the raw
				// userHeader value rather than the full image URL built below.
				bd.putInt("route", 0);

				bd.putString("user_name", obj.get("userName").toString());
				bd.putString("creater_uid", obj.get("create_uid").toString());
				bd.putString("user_icon", obj.get("userHeader").toString());

				intent.putExtras(bd);

				mContext.startActivity(intent);

			}
		});

		// 设置价格
		holder.priceTitleTextView.setVisibility(View.VISIBLE);
		// price is stored in hundredths and the integer division truncates, so 1550 shows as 15
		// and any value under 100 falls into this zero branch.
		if (Integer.parseInt(obj.get("price").toString()) / 100 <= 0) {
			// 判断是否是找乘客、如果只是免费
			if (obj.get("routeType").toString().equals("find_passenger")) {
				// A zero-priced find_passenger route shows 免费 and hides the unit title.
				holder.priceTextView.setText("免费");
				holder.priceTitleTextView.setVisibility(View.GONE);
			} else {
				// Other zero-priced routes show 0 and keep the unit title visible.
				holder.priceTextView.setText("0");
			}

		} else {
			holder.priceTextView.setText(""
					+ Integer.parseInt(obj.get("price").toString()) / 100);

			
			// Category "3" is priced per month, everything else per seat.
			if (obj.get("route_category")!=null && "3".equals(obj.get("route_category").toString())) {
				holder.priceTitleTextView.setText("元/月");
			}
			else {
				holder.priceTitleTextView.setText("元/位");
			}
			
			
			holder.priceTitleTextView.setVisibility(View.VISIBLE);

		}

		holder.userNameTextView.setText(obj.get("userName").toString());
		
		// 设置头像链接
		if (obj.get("userHeader")!= null && !obj.get("userHeader")
				.toString().equals("")) {

			// The header URL is the base returned by getModuleApi(5), a slash, and the stored file
			// name.
			String imageUrl = RootApi.getInstance(mContext).getModuleApi(5)
					+ "/" + obj.get("userHeader").toString();

			ImageUtil.loadImage(mContext, imageUrl, holder.headerImageView, 0,
					0);
		} else {
			// Setting the default image also replaces a header left on a recycled row.
			holder.headerImageView
					.setImageResource(R.drawable.img_profile_defult);
		}

		return convertView;
	}

	/**
	 * Appends to the shared list but does not call notifyDataSetChanged, so the caller must do
	 * that before the new row appears.
	 */
	public void addItem(HashMap<String, Object> obj) {
		data.add(obj);
	}

	/**
	 * Filled once per inflated row and reused through the row tag.
	 */
	static class ViewHolder {
		TextView startDateTextView;

		TextView startNameTextView;

		TextView endNameTextView;

		TextView startCircleNameTextView;

		TextView endCircleNameTextView;

		TextView seatTextView;

		TextView priceTextView;

		TextView priceTitleTextView;

		TextView userNameTextView;

		TextView carInfoTextView;
		
		TextView busTimeTitleTextView;

		Button renzhengButton;
		Button xiangceButton;
		Button bianjiButton;

		ImageView headerImageView;

		Button chatButton;

		LinearLayout priceLinearLayout;
		
		ImageView headerVImage;
		
		ImageView busStatusImageView;
	}
}
