/*
 * Binds a list of session maps to session_chat rows showing name, last content, time, unread badge
 * and header image, keeping a ViewHolder as the view tag so recycled rows skip the lookups.
 * Separately it can pop a refuse_msg panel at the bottom of the screen and send a route-deal
 * request whose outcome appears as a toast; the context must be a NormalActivity for both.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.api.route.DealRouteRequestTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.api.route.deal.DealRouteRequestListener;
import com.dortezo.android.common.api.route.deal.DealRouteRequestResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionListViewAdapter extends BaseAdapter{
	/**
	 * Replaced with a new view and window each time showBottom runs.
	 */
	private View bottomView;
	private PopupWindow bottomWindow;
	private Context mContext = null;
	/**
	 * Held by reference; addItem appends to this same list.
	 */
	private List<HashMap<String,Object>> data;
	public SessionListViewAdapter(Context context,List<HashMap<String,Object>> data){
		this.mContext = context;
		this.data = data;
	}
	
	@Override
	public int getCount() {
		return data.isEmpty()?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.isEmpty()?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.session_chat, null);
			holder = new ViewHolder();
			holder.nameTextView =(TextView)convertView.findViewById(R.id.session_title_system_notice_name_textview);
			holder.contentTextView =(TextView)convertView.findViewById(R.id.session_title_system_notice_last_textview);
			holder.timeTextView =(TextView)convertView.findViewById(R.id.session_title_system_notice_last_time_textview);
			holder.headerImageView =(ImageView )convertView.findViewById(R.id.session_title_system_notice_icon);
			holder.unReadButton = (Button)convertView.findViewById(R.id.session_chat_unread_button);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		HashMap<String,Object> obj = data.get(position);
		holder.nameTextView.setText(obj.get("name").toString());
		holder.contentTextView.setText(obj.get("content").toString());
		holder.timeTextView.setText(obj.get("time").toString());
		// "0" hides the badge; any other value, e.g. "3", becomes the badge text. A missing
		// "unread" key throws.
		if(obj.get("unread").toString().equals("0")){
			holder.unReadButton.setVisibility(View.GONE);
		}else{
			holder.unReadButton.setText(obj.get("unread").toString());
			holder.unReadButton.setVisibility(View.VISIBLE);
		}
		// "group" and "single" set a placeholder image before the load below; other types set
		// none.
		if("group".equals(obj.get("type"))){
			holder.headerImageView.setImageResource(R.drawable.msg_img_icon_group);
		}
		else if("single".equals(obj.get("type"))){
			holder.headerImageView.setImageResource(R.drawable.img_profile_defult);
		}
		// "header" must be present, or toString throws.
		ImageUtil.loadImage(mContext, obj.get("header").toString(), holder.headerImageView, 0, 0);
		
		return convertView;
	}
	
	
	
	/**
	 * Each call inflates a new panel and window anchored to its own view; the window is
	 * non-focusable and nothing here dismisses it.
	 */
	public void showBottom(){
		bottomView = ((NormalActivity)mContext).getLayoutInflater().inflate(R.layout.refuse_msg, null);
		bottomWindow = new PopupWindow(bottomView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,false);		
		bottomWindow.setFocusable(false);
		bottomWindow.showAtLocation(bottomView, Gravity.BOTTOM, 0, 0);
	}
	
	public void dealRoute(HashMap<String,String> param){
		DealRouteRequestTask task = new DealRouteRequestTask(mContext,new DealRouteRequestListener(){
			@Override
			public void updateProgress(int progress) {
				
			}

			@Override
			public void onSuccess(DealRouteRequestResult result) {
				// Both outcomes show the same result message, so the user sees it whether or not
				// the request succeeded.
				if(result.isIfSucess()){
				((NormalActivity) mContext).showToast(result.getResultMsg());
				}else{
					((NormalActivity) mContext).showToast(result.getResultMsg());
				}
			}

			@Override
			public void onFailed(DealRouteRequestResult result) {
				((NormalActivity) mContext).showToast(result.getResultMsg());
			}
		});	
		// The task takes a Map array, so the single param map is wrapped in one.
		task.execute(new Map[]{param});
	}
	
	static class ViewHolder{
		TextView nameTextView,contentTextView,timeTextView;
		ImageView headerImageView;
		Button unReadButton;
	}
	
	/**
	 * Appends without calling notifyDataSetChanged, so the caller must call it for the list to
	 * redraw.
	 */
	public void addItem(HashMap<String,Object> item){
		data.add(item);
	}
}
