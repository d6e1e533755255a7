/*
 * Renders a route group's member list, one row per HashMap entry, and lets the group manager
 * remove seats or passengers from it. A row whose "uid" is "-1" is an empty seat and shows only a
 * blank text. Any other row shows a member with avatar, name, score stars, age, join time and call
 * and chat buttons. When a row's "edit" value is "1" a delete area appears; tapping it asks for
 * confirmation, runs a blocking delete task with the route id read from the hosting activity's
 * intent, and on success tells GroupMemberManagerActivity to drop that seat. The Context is cast
 * to both NormalActivity and GroupMemberManagerActivity, so it must be an instance of both.
 */
package com.telderex.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.GroupMemberManagerActivity;
import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.route.DeletePassagerAsyncTask;
import com.telderex.android.api.user.seat.DeleteEmptySeatAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GroupManagerListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	/**
	 * Held by reference, not copied, so rows appended through addItem or by the caller show up
	 * once the adapter is notified of the change.
	 */
	private List<HashMap<String, Object>> data;

	public GroupManagerListViewAdapter(Context context,
			List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// An empty list yields 0 rows; otherwise the count is simply the list size.
		return !data.isEmpty() ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw HashMap for the row, or null when the list is empty.
		return !data.isEmpty() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row only when no recycled view is offered, then rebinds every widget from the
	 * row's map; because views are reused, each branch below sets visibility and images in both
	 * directions so no state from a previous row survives.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The view lookups are done once per inflated view and cached in a ViewHolder stored
			// as the view's tag, so recycled rows skip findViewById.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.group_member_manager_item, null);
			holder = new ViewHolder();
			holder.headerImageView = (ImageView) convertView
					.findViewById(R.id.fans_item_header_imageview);
			holder.headerMaskImageView = (ImageView) convertView
					.findViewById(R.id.fans_item_header_mask_imageview);
			holder.firstStarImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_star1_imageview);
			holder.secondStarImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_star2_imageview);
			holder.thirdStarImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_star3_imageview);
			holder.forthStarImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_star4_imageview);
			holder.fifthStarImageView = (ImageView) convertView
					.findViewById(R.id.route_detail_star5_imageview);
			// Saves the star drawables set in the layout for stars two to five, so every bind can
			// restore them before applying the row's score; without this a recycled row would keep
			// the stars of its previous member.
			holder.secondStarDefault = holder.secondStarImageView.getDrawable();
			holder.thirdStarDefault = holder.thirdStarImageView.getDrawable();
			holder.forthStarDefault = holder.forthStarImageView.getDrawable();
			holder.fifthStarDefault = holder.fifthStarImageView.getDrawable();
			holder.headerVImageView = (ImageView) convertView
					.findViewById(R.id.fans_item_header_v_imageview);
			holder.nameTextView = (TextView) convertView
					.findViewById(R.id.fans_item_call_name_textview);
			holder.scoreTextView = (TextView) convertView
					.findViewById(R.id.fans_item__score_textview);
			holder.lineTextView = (TextView) convertView
					.findViewById(R.id.fans_item_line_textview);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.fans_item__time_textview);
			holder.blankTextView = (TextView) convertView
					.findViewById(R.id.group_member_manager_blank_layout);
			holder.ageButton = (Button) convertView
					.findViewById(R.id.fans_item__year_button);
			holder.callButton = (Button) convertView
					.findViewById(R.id.fans_item_call_button);
			holder.messageButton = (Button) convertView
					.findViewById(R.id.fans_item_chat_button);
			holder.startLayout = (LinearLayout) convertView
					.findViewById(R.id.route_detail_evaluate_layout);
			holder.mainLayout = (FrameLayout) convertView
					.findViewById(R.id.fans_item_main_layout);
			holder.deleteLayout = (LinearLayout) convertView
					.findViewById(R.id.group_member_delete_layout);
			holder.normalLayout = (LinearLayout) convertView
					.findViewById(R.id.group_member_manager_normal_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each row map is read by key: uid, edit, name, real_score, score, gender, show_phone,
		// phone, age, identity, userHeader and jion_time; toString is called on most of them, so
		// those keys must be present.
		final HashMap<String, Object> obj = data.get(position);
		// 取出加入时间，并以yyyy-MM-dd HH:mm的形式格式化展示
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.CHINA);
		// "jion_time" is in seconds and is multiplied by 1000 to get the milliseconds Date
		// expects, e.g. a value of 60 becomes 60000 ms before formatting.
		if (obj.get("jion_time") != null)
			holder.timeTextView.setText(sdf.format(new Date(Long.parseLong(obj
					.get("jion_time").toString()) * 1000))
					+ " 加入");
		// The delete area is shown only when "edit" is exactly "1"; any other value hides it in
		// the else branch below.
		if (obj.get("edit").toString().equals("1")) {// 当为编辑模式时
			holder.deleteLayout.setVisibility(View.VISIBLE);
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When the list holds just one row and that row is an empty seat, deletion is
					// refused with a toast and the activity's onFinish is called instead of
					// contacting the server.
					if (data == null
							|| (data.size() == 1 && obj.get("uid").equals("-1"))) {
						((NormalActivity) mContext).showToast(mContext
								.getResources().getString(
										R.string.cannot_delete_last_seat));
						((GroupMemberManagerActivity) mContext).onFinish();
						return;
					} else if (obj.get("uid").toString().equals("-1")) {
						// Empty-seat branch: after confirmation, asks the server to remove one
						// empty seat from the route; only route_id is sent, since an empty seat
						// has no passenger id.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("您确定要取消一个座位么？");
						builder.setTitle("提示信息");
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										HashMap<String, String> params = new HashMap<String, String>();
										// The route id comes from the hosting activity's intent
										// extras under "route_id", so that activity must be
										// started with that extra.
										params.put(
												"route_id",
												((NormalActivity) mContext)
														.getIntent().getExtras()
														.getString("route_id"));
										DeleteEmptySeatAsyncTask task = new DeleteEmptySeatAsyncTask(
												mContext,
												new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

													@Override
													public void onSuccess(
															BlockingUiAsyncTask.TaskResult<String> result) {
														// A non-null message is treated as success: it is
														// shown as a toast and the activity removes the seat
														// whose uid matches this row; a null message shows a
														// generic failure toast and leaves the list
														// unchanged.
														if (result.getMessage() != null) {
															((NormalActivity) mContext)
																	.showToast(result
																			.getMessage());
															((GroupMemberManagerActivity) mContext)
																	.deleteSeat(obj
																			.get("uid")
																			.toString());
														} else {
															((NormalActivity) mContext)
																	.showToast("删除失败");
														}
													}

													@Override
													public void onFailed(
															BlockingUiAsyncTask.TaskResult<String> result) {
														// On failure only a toast is shown, using the server
														// message when there is one; the row stays in the
														// list.
														if (result.getMessage() != null)
															((NormalActivity) mContext)
																	.showToast(result
																			.getMessage());
														else {
															((NormalActivity) mContext)
																	.showToast("删除失败");
														}
													}

												});
										task.execute(params);
									}
								});
						builder.create().show();
					} else {
						// Member branch: after a confirmation that names the member, asks the
						// server to remove this passenger from the route.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mContext);
						builder.setMessage("您确定要将"
								+ obj.get("name").toString() + "踢出本路线吗？");
						builder.setTitle("提示信息");
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										HashMap<String, String> params = new HashMap<String, String>();
										params.put(
												"route_id",
												((NormalActivity) mContext)
														.getIntent().getExtras()
														.getString("route_id"));
										// The row's uid is sent as passenger_id together with the
										// route id.
										params.put("passenger_id", obj.get(
												"uid").toString());
										DeletePassagerAsyncTask task = new DeletePassagerAsyncTask(
												mContext,
												new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {

													@Override
													public void onSuccess(
															BlockingUiAsyncTask.TaskResult<String> result) {
														// Same rule as for empty seats: a non-null message
														// means the passenger was removed, so the activity
														// drops the row by uid.
														if (result.getMessage() != null) {
															((NormalActivity) mContext)
																	.showToast(result
																			.getMessage());
															((GroupMemberManagerActivity) mContext)
																	.deleteSeat(obj
																			.get("uid")
																			.toString());
														} else {
															((NormalActivity) mContext)
																	.showToast("踢出乘客失败");
														}
													}

													@Override
													public void onFailed(
															BlockingUiAsyncTask.TaskResult<String> result) {
														if (result.getMessage() != null)
															((NormalActivity) mContext)
																	.showToast(result
																			.getMessage());
														else
															((NormalActivity) mContext)
																	.showToast("踢出乘客失败");
													}

												});
										task.execute(params);
									}
								});
						builder.create().show();
					}
				}
			});
		} else {
			// Hidden whenever the row is not in edit mode, so a recycled view never shows the
			// delete area by accident.
			holder.deleteLayout.setVisibility(View.GONE);
		}
		// Empty seats show only the blank text; the member layout is hidden, so none of the member
		// fields below are read for them.
		if (obj.get("uid").toString().equals("-1")) {
			holder.normalLayout.setVisibility(View.GONE);
			holder.blankTextView.setVisibility(View.VISIBLE);
		} else {
			holder.blankTextView.setVisibility(View.GONE);
			holder.normalLayout.setVisibility(View.VISIBLE);

			// 设置认证头像显示
			if (obj.get("identity") != null
					&& Integer.parseInt(obj.get("identity").toString()) == 2)
				holder.headerVImageView.setVisibility(View.VISIBLE);
			else
				holder.headerVImageView.setVisibility(View.GONE);
			// 设置姓名
			holder.nameTextView.setText(obj.get("name").toString());
			holder.scoreTextView.setText(obj.get("real_score").toString());
			// Hidden first and shown again further down only when the row has a non-empty "age".
			holder.ageButton.setVisibility(View.GONE);
			// 设置星个数
			int score = Integer.parseInt(obj.get("score").toString());
			// A score of zero or less shrinks the star row to a width of one pixel; a positive
			// score restores full width, which a recycled row needs.
			if (score <= 0) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.startLayout
						.getLayoutParams();
				p.width = 1;
				holder.startLayout.setLayoutParams(p);
			} else {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.startLayout
						.getLayoutParams();
				p.width = LinearLayout.LayoutParams.MATCH_PARENT;
				holder.startLayout.setLayoutParams(p);
			}
			// Call, chat and the divider text are hidden on the row of the logged-in user, found
			// by comparing the stored "user_id" with the row's uid.
			if (ConfigManager.getInstance(mContext).getProperty("user_id") != null
					&& ConfigManager.getInstance(mContext)
							.getProperty("user_id")
							.equals(obj.get("uid").toString())) {
				holder.callButton.setVisibility(View.GONE);
				holder.messageButton.setVisibility(View.GONE);
				holder.lineTextView.setVisibility(View.GONE);
			} else {
				holder.callButton.setVisibility(View.VISIBLE);
				holder.messageButton.setVisibility(View.VISIBLE);
				holder.lineTextView.setVisibility(View.VISIBLE);
			}
			// Stars two to five go back to their layout drawables before the score is applied;
			// star one is never changed by this code.
			holder.secondStarImageView.setImageDrawable(holder.secondStarDefault);
			holder.thirdStarImageView.setImageDrawable(holder.thirdStarDefault);
			holder.forthStarImageView.setImageDrawable(holder.forthStarDefault);
			holder.fifthStarImageView.setImageDrawable(holder.fifthStarDefault);
			// Scores map to half-star steps from star two on: 3 gives a half second star, 4 a full
			// one, and each further point adds a half. For example, 7 gives full stars two and
			// three, a half fourth star, and leaves star five at its default. Scores 1, 2 and
			// anything above 10 leave all defaults.
			if (score == 3) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 4) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
			} else if (score == 5) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 6) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView.setImageResource(R.drawable.img_star);
			} else if (score == 7) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView.setImageResource(R.drawable.img_star);
				holder.forthStarImageView
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 8) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView.setImageResource(R.drawable.img_star);
				holder.forthStarImageView.setImageResource(R.drawable.img_star);
			} else if (score == 9) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView.setImageResource(R.drawable.img_star);
				holder.forthStarImageView.setImageResource(R.drawable.img_star);
				holder.fifthStarImageView
						.setImageResource(R.drawable.img_star_half);
			} else if (score == 10) {
				holder.secondStarImageView
						.setImageResource(R.drawable.img_star);
				holder.thirdStarImageView.setImageResource(R.drawable.img_star);
				holder.forthStarImageView.setImageResource(R.drawable.img_star);
				holder.fifthStarImageView.setImageResource(R.drawable.img_star);
			}
			// "female" gets the female badge; "male" and any other value get the male badge.
			if (obj.get("gender").toString().equals("female"))
				holder.ageButton
						.setBackgroundResource(R.drawable.homepage_img_female);
			else if (obj.get("gender").toString().equals("male"))
				holder.ageButton
						.setBackgroundResource(R.drawable.homepage_img_male);
			else
				holder.ageButton
						.setBackgroundResource(R.drawable.homepage_img_male);

			// 按钮设置
			if (Boolean.parseBoolean(obj.get("show_phone").toString())) {
				// show_phone goes through Boolean.parseBoolean, so only "true" in any letter case
				// enables calling; ACTION_DIAL opens the dialer with the number filled in rather
				// than placing the call.
				holder.callButton
						.setBackgroundResource(R.drawable.apply_btn_contact_call);
				holder.callButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent phoneIntent = new Intent("android.intent.action.DIAL",
								Uri.parse("tel:" + obj.get("phone").toString()));
						mContext.startActivity(phoneIntent);
					}

				});
			} else {
				// Without a visible phone the button gets the empty-call background and is marked
				// not clickable.
				holder.callButton
						.setBackgroundResource(R.drawable.profile_btn_call_null);
				holder.callButton.setClickable(false);
			}
			// 设置年龄显示
			String age = obj.get("age").toString();

			// "age" holds a birth time in epoch seconds, counted in years as User.getAge counts
			// them.
			if (!"".equals(age)) {
				// The age text comes from User.getAge after the raw value is stored as the user's
				// birth date, with the age suffix appended.
				holder.ageButton.setVisibility(View.VISIBLE);
				User user = new User();
				user.setBirth_date(age);
				holder.ageButton.setText(user.getAge() + "岁");
			} else {
				holder.ageButton.setVisibility(View.GONE);
			}
			// 监听器设置单击头像事件
			holder.headerImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens the member's home page, passing name, uid and, when present and
					// non-empty, the avatar URL as "user_icon".
					Intent userHomeIntent = new Intent(mContext,
							UserHomeActivity.class);
					Bundle bd2 = new Bundle();
					bd2.putInt("route", 0);
					bd2.putString("user_name", obj.get("name").toString());
					bd2.putString("uid", obj.get("uid").toString());
					if (obj.get("userHeader") != null
							&& !obj.get("userHeader").toString().equals(""))
						bd2.putString("user_icon", obj.get("userHeader")
								.toString());
					userHomeIntent.putExtras(bd2);
					mContext.startActivity(userHomeIntent);
				}

			});
			holder.messageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 单击后打开聊天界面
					Intent intent = new Intent(mContext,
							PersonChatActivity.class);
					// 以Extras形式传入用户信息
					Bundle bd = new Bundle();
					// The chat screen takes the member's uid under the key "creater_uid", not
					// "uid" as the home page does.
					bd.putInt("route", 0);
					bd.putString("user_name", obj.get("name").toString());
					bd.putString("creater_uid", obj.get("uid").toString());
					if (obj.get("userHeader") != null
							&& !obj.get("userHeader").toString().equals(""))
						bd.putString("user_icon", obj.get("userHeader")
								.toString());
					intent.putExtras(bd);

					mContext.startActivity(intent);			
				}
			});
			// 设置头像图片
			if (obj.get("userHeader") != null
					&& !"".equals(obj.get("userHeader").toString())) {
				// A non-empty "userHeader" is loaded through ImageUtil; otherwise the default
				// profile image is set, which also clears an avatar left on a recycled view.
				ImageUtil.loadImage(mContext, obj.get("userHeader").toString(),
						holder.headerImageView, 0, 0);
			} else {
				holder.headerImageView
						.setImageResource(R.drawable.img_profile_defult);
			}
		}
		return convertView;
	}

	/**
	 * Appends to the shared list without notifying the view; the caller must trigger the refresh.
	 */
	public void addItem(final HashMap<String, Object> item) {
		data.add(item);
	}

	/**
	 * Caches the row widgets and the layout's default star drawables for one inflated row view.
	 */
	static class ViewHolder {
		ImageView headerImageView, headerMaskImageView, headerVImageView,
				firstStarImageView, secondStarImageView, thirdStarImageView,
				forthStarImageView, fifthStarImageView;
		Drawable secondStarDefault, thirdStarDefault, forthStarDefault,
				fifthStarDefault;
		Button ageButton, callButton, messageButton;
		TextView nameTextView, scoreTextView, lineTextView, timeTextView,
				blankTextView;
		FrameLayout mainLayout;
		LinearLayout startLayout, deleteLayout, normalLayout;
	}
}
