/*
 * Turns a list of notice maps into list rows built from the route_notice_item layout, caching each
 * row's child views in a ViewHolder so recycled rows skip the lookups. getView sorts each map by
 * "type" (and "msg_type" for type 4) into a user notice, with the sender's avatar, name, remark,
 * title, content and time, or a plain notice with a fixed status icon. User notices with status
 * "0" get accept and refuse buttons that start DealRouteAsyncTask or DealRouteInviteAsyncTask. On
 * success the callback edits the same map in the shared list and asks the hosting
 * RouteNoticeListActivity to refresh, which rebinds the row without buttons. The constructor's
 * context is cast to Activity, NormalActivity and RouteNoticeListActivity, so it must be all
 * three.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.MyTicketsActivity;
import com.telderex.android.activity.RouteNoticeListActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.route.DealRouteAsyncTask;
import com.telderex.android.api.route.DealRouteInviteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask.OnTaskCompleteListener;
import com.telderex.android.normal.BlockingUiAsyncTask.TaskResult;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RouteNoticeListViewAdapter extends BaseAdapter {
	/**
	 * Used both to inflate rows and as the host activity for toasts, navigation and list
	 * refreshes.
	 */
	private Context mContext = null;
	/**
	 * Held by reference, not copied: the button callbacks write "content" and "status" back into
	 * these maps, so the caller's list changes too.
	 */
	private List<HashMap<String, Object>> data;

	public RouteNoticeListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.isEmpty() ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null only for an empty list; for a non-empty list an out-of-range position
		// throws from List.get.
		return data.isEmpty() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when entries are inserted or removed before
		// it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflate and look up children only for a new row; a recycled row brings its holder back
		// through the tag stored below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.route_notice_item, null);
			holder = new ViewHolder();
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_imageview);
			holder.headerVImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_v_imageview);
			holder.headerMaskImageView = (ImageView) convertView
					.findViewById(R.id.notice_item_header_mask_imageview);
			holder.titleTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_title_textview);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_username_textview);
			holder.descTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_desc_textview);
			holder.contentTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_content_textview);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_time_textview);
			holder.acceptButton = (Button) convertView
					.findViewById(R.id.notice_item_route_notice_accept_button);
			holder.refuseButton = (Button) convertView
					.findViewById(R.id.notice_item_route_notice_refuse_button);

			holder.normalNoticeLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_item_normal_notice_layout);
			holder.mainLayout = (LinearLayout) convertView
					.findViewById(R.id.notice_item_main_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so the listeners created below capture this row's map; every bind installs new
		// listeners, replacing those left by the row's previous item.
		final HashMap<String, Object> obj = data.get(position);
		// Even positions (0, 2, ...) get the forgot_psw_bg colour with the grey avatar mask, odd
		// positions white with the white mask.
		if (position % 2 == 0) {
			holder.mainLayout.setBackgroundColor(((Activity) this.mContext)
					.getResources().getColor(R.color.forgot_psw_bg));
			holder.headerMaskImageView
					.setImageResource(R.drawable.img_profile_mask_50x50_grey);
		} else {
			holder.mainLayout.setBackgroundColor(Color.WHITE);
			holder.headerMaskImageView
					.setImageResource(R.drawable.img_profile_mask_50x50_white);
		}

		// "type" must be present, or toString throws. Types 1, 2, 5 and 7, and type 4 only with
		// msg_type "1", render as user notices; any other combination, e.g. type "4" with msg_type
		// "3", goes to the plain-notice branch.
		final String type = obj.get("type").toString();
		if (type.equals("2") || type.equals("1") || type.equals("5")
				|| type.equals("7")
				|| (type.equals("4") && obj.get("msg_type").toString().equals("1"))) {

			// identity 2 shows the V badge over the avatar; a missing identity hides it, and a
			// non-numeric one makes parseInt throw.
			if (obj.get("identity") != null
					&& Integer.parseInt(obj.get("identity").toString()) == 2) {
				holder.headerVImageView.setVisibility(View.VISIBLE);
			} else {
				holder.headerVImageView.setVisibility(View.GONE);
			}

			// Tapping the avatar or the name opens UserHomeActivity with the sender's "from_uid"
			// passed as "uid".
			holder.headerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,
							UserHomeActivity.class);
					Bundle bd2 = new Bundle();
					bd2.putString("uid", obj.get("from_uid").toString());
					userHomeIntent.putExtras(bd2);
					mContext.startActivity(userHomeIntent);
				}
			});

			holder.nameTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,
							UserHomeActivity.class);
					Bundle bd2 = new Bundle();
					bd2.putString("uid", obj.get("from_uid").toString());
					userHomeIntent.putExtras(bd2);
					mContext.startActivity(userHomeIntent);
				}
			});
			// Hides the plain-notice layout that a recycled plain row may have left visible.
			holder.normalNoticeLayout.setVisibility(View.GONE);
			ImageUtil.loadImage(mContext, obj.get("header_url").toString(),
					holder.headerImageView, 0, 0);
			holder.nameTextView.setText(obj.get("send_user_name").toString());
			// An empty "remark" hides the remark line; any other value is shown after a fixed
			// prefix. The key must be present.
			if ("".equals(obj.get("remark").toString())) {
				holder.descTextView.setVisibility(TextView.GONE);
			} else {
				holder.descTextView.setText("备注："
						+ obj.get("remark").toString());
				holder.descTextView.setVisibility(Button.VISIBLE);
			}
			holder.contentTextView.setText(obj.get("content").toString());
			holder.titleTextView.setText(obj.get("title").toString());
			// create_time is read as seconds and multiplied by 1000 for Date's milliseconds, e.g.
			// 1500000000 becomes 1500000000000.
			holder.timeTextView.setText(StringUtil.getShortTime(new Date(Long
					.parseLong(obj.get("create_time").toString()) * 1000)));
			// Only type 7 rows react to a row tap, opening MyTicketsActivity with this notice's
			// "route_id"; for other types the listener does nothing.
			holder.mainLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (type.equals("7")) {
						Intent intent = new Intent(mContext,
								MyTicketsActivity.class);
						Bundle bd = new Bundle();
						bd.putString("route_id",
								obj.get("route_id").toString());
						intent.putExtras(bd);
						((Activity) mContext).startActivity(intent);
					}
				}

			});

			// Status "0" shows the accept and refuse buttons in place of the content; a successful
			// answer sets status to "1", so the next bind takes the else branch and shows the
			// outcome text.
			if (obj.get("status").toString().equals("0")) {
				holder.acceptButton.setVisibility(Button.VISIBLE);
				holder.refuseButton.setVisibility(Button.VISIBLE);
				holder.contentTextView.setVisibility(TextView.GONE);
				holder.titleTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_title_red_color));
				holder.contentTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_content_grey_color));
				holder.acceptButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Types 1 and 2 answer through DealRouteAsyncTask keyed by "apply_id" with
						// action "pass"; type 5 uses DealRouteInviteAsyncTask keyed by the sender
						// and route with apply_status "pass". Type 7 and type 4 rows also show the
						// buttons at status "0", but no branch matches them, so a click sends
						// nothing.
						if (type.equals("2") || type.equals("1")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("apply_id", obj.get("apply_id").toString());
							map.put("action", "pass");
							map.put("reject_reson", "通过");
							map.put("msg_id", obj.get("msg_id").toString());
							DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(
									mContext,
									new OnTaskCompleteListener<String>() {
										// position is the one captured at bind time, so this
										// writes into whatever map sits at that index when the
										// request finishes; the activity refresh then rebinds the
										// row.
										@Override
										public void onSuccess(
												TaskResult<String> result) {
											((HashMap) data.get(position)).put(
													"content", "已接受");
											((HashMap) data.get(position)).put(
													"status", "1");
											((NormalActivity) mContext)
													.showToast("已接受");
											((RouteNoticeListActivity) mContext)
													.notifyDataSetChanged();
										}

										@Override
										public void onFailed(
												TaskResult<String> result) {
											((NormalActivity) mContext)
													.showToast(result
															.getMessage());
										}
									});
							dealRouteTask.execute(map);
						} else if (type.equals("5")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("driver_id", obj.get("from_uid").toString());
							map.put("apply_status", "pass");
							map.put("driver_route_id", obj.get("route_id")
									.toString());
							map.put("msg_id", obj.get("msg_id").toString());
							DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(
									mContext,
									new OnTaskCompleteListener<String>() {
										@Override
										public void onSuccess(
												TaskResult<String> result) {
											((HashMap) data.get(position)).put(
													"content", "已接受");
											((HashMap) data.get(position)).put(
													"status", "1");
											((NormalActivity) mContext)
													.showToast("已接受");
											((RouteNoticeListActivity) mContext)
													.notifyDataSetChanged();
										}

										@Override
										public void onFailed(
												TaskResult<String> result) {
											((NormalActivity) mContext)
													.showToast(result
															.getMessage());
										}
									});
							dealRouteTask.execute(map);
						}
					}
				});
				// Mirrors the accept handler with "reject" in place of "pass", and sets the
				// refused text and toast on success.
				holder.refuseButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (type.equals("2") || type.equals("1")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("apply_id", obj.get("apply_id").toString());
							map.put("action", "reject");
							map.put("reject_reson", "通过");
							map.put("msg_id", obj.get("msg_id").toString());
							DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(
									mContext,
									new OnTaskCompleteListener<String>() {
										@Override
										public void onSuccess(
												TaskResult<String> result) {
											((HashMap) data.get(position)).put(
													"content", "已拒绝");
											((HashMap) data.get(position)).put(
													"status", "1");
											((NormalActivity) mContext)
													.showToast("已拒绝");
											((RouteNoticeListActivity) mContext)
													.notifyDataSetChanged();
										}

										@Override
										public void onFailed(
												TaskResult<String> result) {
											((NormalActivity) mContext)
													.showToast(result
															.getMessage());
										}
									});
							dealRouteTask.execute(map);
						} else if (type.equals("5")) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("driver_id", obj.get("from_uid").toString());
							map.put("apply_status", "reject");
							map.put("driver_route_id", obj.get("route_id")
									.toString());
							map.put("msg_id", obj.get("msg_id").toString());
							DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(
									mContext,
									new OnTaskCompleteListener<String>() {
										@Override
										public void onSuccess(
												TaskResult<String> result) {
											((HashMap) data.get(position)).put(
													"content", "已拒绝");
											((HashMap) data.get(position)).put(
													"status", "1");
											((NormalActivity) mContext)
													.showToast("已拒绝");
											((RouteNoticeListActivity) mContext)
													.notifyDataSetChanged();
										}

										@Override
										public void onFailed(
												TaskResult<String> result) {
											((NormalActivity) mContext)
													.showToast(result
															.getMessage());
										}
									});
							dealRouteTask.execute(map);
						}
					}
				});
			} else {
				holder.acceptButton.setVisibility(Button.GONE);
				holder.refuseButton.setVisibility(Button.GONE);
				holder.contentTextView.setVisibility(TextView.VISIBLE);
				// Every non-zero status gets the red title and grey content colours set here.
				if (obj.get("status").toString().equals("1")) {
					holder.titleTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_title_red_color));
					holder.contentTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_content_grey_color));
				} else {
					holder.titleTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_title_red_color));
					holder.contentTextView.setTextColor(mContext.getResources()
							.getColor(R.color.notice_item_content_grey_color));
				}
			}
		} else {
			// Plain-notice branch: the badge is hidden and the row tap cleared, so a recycled user
			// row does not keep its ticket listener.
			holder.headerVImageView.setVisibility(View.GONE);
			holder.normalNoticeLayout.setVisibility(View.VISIBLE);
			holder.mainLayout.setOnClickListener(null);
			holder.mainLayout.setClickable(false);
			// Status "1" shows the pass icon and "2" the fail icon; this check comes before the
			// type test, so a type 6 row with status 1 or 2 also takes this path.
			if (obj.get("status").toString().equals("1")
					|| obj.get("status").toString().equals("2")) {
				if (obj.get("status").toString().equals("1")) {
					holder.headerImageView
							.setImageResource(R.drawable.msg_img_pic_pass);
				} else {
					holder.headerImageView
							.setImageResource(R.drawable.msg_img_pic_fail);
				}
				holder.normalNoticeLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			} else if (type.equals("6")) {

				if (obj.get("identity") != null
						&& Integer.parseInt(obj.get("identity").toString()) == 2) {
					holder.headerVImageView.setVisibility(View.VISIBLE);
				} else {
					holder.headerVImageView.setVisibility(View.GONE);
				}

				holder.headerImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent userHomeIntent = new Intent(mContext,
								UserHomeActivity.class);
						Bundle bd2 = new Bundle();
						bd2.putString("uid", obj.get("from_uid").toString());
						userHomeIntent.putExtras(bd2);
						mContext.startActivity(userHomeIntent);
					}
				});

				holder.nameTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent userHomeIntent = new Intent(mContext,
								UserHomeActivity.class);
						Bundle bd2 = new Bundle();
						bd2.putString("uid", obj.get("from_uid").toString());
						userHomeIntent.putExtras(bd2);
						mContext.startActivity(userHomeIntent);
					}
				});
				holder.normalNoticeLayout.setVisibility(View.GONE);
				ImageUtil.loadImage(mContext, obj.get("header_url").toString(),
						holder.headerImageView, 0, 0);
				holder.nameTextView.setText(obj.get("send_user_name").toString());
				if ("".equals(obj.get("remark").toString())) {
					holder.descTextView.setVisibility(TextView.GONE);
				} else {
					holder.descTextView.setText("备注："
							+ obj.get("remark").toString());
					holder.descTextView.setVisibility(Button.VISIBLE);
				}
				holder.contentTextView.setText(obj.get("content").toString());
				holder.titleTextView.setText(obj.get("title").toString());
				holder.timeTextView.setText(StringUtil.getShortTime(new Date(
						Long.parseLong(obj.get("create_time").toString()) * 1000)));

				holder.acceptButton.setVisibility(Button.GONE);
				holder.refuseButton.setVisibility(Button.GONE);
				holder.contentTextView.setVisibility(TextView.VISIBLE);
				holder.titleTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_title_red_color));
				holder.contentTextView.setTextColor(mContext.getResources()
						.getColor(R.color.notice_item_content_grey_color));

			} else {
				holder.headerImageView
						.setImageResource(R.drawable.msg_img_pic_notification);
				holder.normalNoticeLayout
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

							}
						});
			}

			// These no-op listeners run after every plain-row branch, replacing the avatar and
			// name listeners, including the type 6 ones set above, so taps on those views do
			// nothing.
			holder.headerImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			holder.nameTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}
		return convertView;
	}

	/**
	 * Sends the caller's params through DealRouteAsyncTask; on success hides the given button
	 * layout and shows the result text, on failure toasts the message. The data list is left
	 * untouched.
	 */
	public void dealRoute(HashMap<String, String> param,
			final LinearLayout buttonLayout, final TextView resultTextView) {
		DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(mContext,
				new OnTaskCompleteListener<String>() {
					@Override
					public void onSuccess(TaskResult<String> result) {
						buttonLayout.setVisibility(View.GONE);
						resultTextView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailed(TaskResult<String> result) {
						((NormalActivity) mContext).showToast(result
								.getMessage());
					}
				});
		dealRouteTask.execute(param);
	}

	/**
	 * Holds a row's child views, found once at inflation and reused on every rebind through the
	 * view tag.
	 */
	static class ViewHolder {
		TextView nameTextView;
		TextView descTextView;
		ImageView headerImageView;
		ImageView headerVImageView;
		ImageView headerMaskImageView;
		TextView contentTextView;
		TextView timeTextView;
		TextView titleTextView;
		Button acceptButton;
		Button refuseButton;
		LinearLayout normalNoticeLayout;
		LinearLayout mainLayout;
	}
}
