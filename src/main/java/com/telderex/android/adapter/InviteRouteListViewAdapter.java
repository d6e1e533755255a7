/*
 * Shows a list of routes on an invite screen, each row giving start, end and date plus a status
 * marker taken from its "status" value. Status 0 rows show a checked or blank box, chosen by the
 * row's "select" value, on a white background. Status 1 ("已邀请") and status 2 ("已加入") rows hide the
 * box and show that label on the selected-item colour. Apart from binding, the adapter can pop a
 * panel up at the bottom of the screen and send a route request through DealRouteRequestTask,
 * reporting its result message as a toast; both cast the Context to NormalActivity.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.route.DealRouteRequestTask;
import com.telderex.android.normal.NormalActivity;
import com.telderex.android.view.RouteInviteView;
import com.dortezo.android.common.api.route.deal.DealRouteRequestListener;
import com.dortezo.android.common.api.route.deal.DealRouteRequestResult;

import java.util.HashMap;
import java.util.List;

public class InviteRouteListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<HashMap<String, Object>> data;
	/**
	 * Created by showBottom together with bottomView; null until that method runs.
	 */
	private PopupWindow bottomWindow;
	private View bottomView;
	private RouteInviteView routeInviteView;

	public InviteRouteListViewAdapter(Context context,
			List<HashMap<String, Object>> data, RouteInviteView routeInviteView) {
		this.routeInviteView = routeInviteView;
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// An empty list yields 0 rows; otherwise the count is the list size.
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
		// Inflates a row only when no recycled view is offered and caches its widgets in a
		// ViewHolder kept as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.route_invite_item, null);
			holder = new ViewHolder();
			holder.hasInviteTextView = (TextView) convertView
					.findViewById(R.id.route_invite_item_has_invite_textview);
			holder.startNameTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_start_addr_textview);
			holder.endNameTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_end_addr_textview);
			holder.dateTextView = (TextView) convertView
					.findViewById(R.id.notice_item_route_notice_date_textview);
			holder.selectImageView = (ImageView) convertView
					.findViewById(R.id.route_invite_item_select_imageview);
			holder.mainLayout = (LinearLayout) convertView
					.findViewById(R.id.route_invite_item_main_layout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final HashMap<String, Object> obj = data.get(position);
		// One TableRow params object, full width and content height, is shared by the three
		// address and date text views.
		TableRow.LayoutParams p = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		// A leading space is prepended to each value; start_name, end_name and date must be
		// present because toString is called on them.
		holder.startNameTextView.setText(" " + obj.get("start_name").toString());
		holder.endNameTextView.setText(" " + obj.get("end_name").toString());
		holder.dateTextView.setText(" " + obj.get("date").toString());
		holder.startNameTextView.setLayoutParams(p);
		holder.endNameTextView.setLayoutParams(p);
		holder.dateTextView.setLayoutParams(p);
		// "status" and, for status 0, "select" are parsed as integers, so they must hold numeric
		// strings.
		if (Integer.parseInt(obj.get("status").toString()) == 0) {
			holder.selectImageView.setVisibility(View.VISIBLE);
			holder.hasInviteTextView.setVisibility(View.GONE);
			if (Integer.parseInt(obj.get("select").toString()) == 1)
				holder.selectImageView.setImageResource(R.drawable.btn_checked);
			else
				holder.selectImageView.setImageResource(R.drawable.btn_blank);
			holder.mainLayout.setBackgroundColor(Color.WHITE);
		} else if (Integer.parseInt(obj.get("status").toString()) == 1) {// 已邀请
			holder.selectImageView.setVisibility(View.GONE);
			holder.hasInviteTextView.setVisibility(View.VISIBLE);
			holder.hasInviteTextView.setText("已邀请");
			holder.mainLayout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.route_invite_item_select_color));
		} else if (Integer.parseInt(obj.get("status").toString()) == 2) {// 已加入
			holder.selectImageView.setVisibility(View.GONE);
			holder.hasInviteTextView.setVisibility(View.VISIBLE);
			holder.hasInviteTextView.setText("已加入");
			holder.mainLayout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.route_invite_item_select_color));
		}

		return convertView;
	}

	/**
	 * Inflates the refuse_msg layout into a full-width popup that does not take focus, so the list
	 * beneath keeps receiving input, and anchors it at the bottom of the screen.
	 */
	public void showBottom() {
		// 实例化背景布局
		bottomView = ((NormalActivity) mContext).getLayoutInflater().inflate(
				R.layout.refuse_msg, null);
		// 实例化PopupWindow，宽度占满，WRAP_CONTENT表示自适应内容的高度
		bottomWindow = new PopupWindow(bottomView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// 不获取焦点
		bottomWindow.setFocusable(false);
		// 显示在底部
		bottomWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}

	private class OnButtonClick implements View.OnClickListener {

		public OnButtonClick() {

		}

		@Override
		public void onClick(View v) {

		}

	}

	/**
	 * Runs DealRouteRequestTask with the given parameters; success and failure alike are reported
	 * only by toasting the result message.
	 */
	public void dealRoute(HashMap<String, String> param) {
		DealRouteRequestTask task = new DealRouteRequestTask(mContext,
				new DealRouteRequestListener() {

					@Override
					public void updateProgress(int progressPercent) {

					}

					@Override
					public void onSuccess(DealRouteRequestResult commonBackResult) {

						// Both outcomes show the same result message; only the message text tells
						// the user which one happened.
						if (commonBackResult.isIfSucess()) {
							((NormalActivity) mContext)
									.showToast(commonBackResult.getResultMsg());
						} else
							((NormalActivity) mContext)
									.showToast(commonBackResult.getResultMsg());
					}

					@Override
					public void onFailed(DealRouteRequestResult commonBackResult) {

						((NormalActivity) mContext)
								.showToast(commonBackResult.getResultMsg());
					}

				});
		task.execute(param);
	}

	/**
	 * Appends to the shared list without notifying the view; the caller must trigger the refresh.
	 */
	public void addItem(final HashMap<String, Object> item) {
		data.add(item);
	}

	static class ViewHolder {
		ImageView selectImageView;
		TextView hasInviteTextView, startNameTextView, endNameTextView,
				dateTextView;
		LinearLayout mainLayout;
	}
}
