/*
 * Renders chat messages, each a map, as bubbles. A message whose "speakerId" equals the stored
 * "user_id" is drawn on the right with the local user's name and header. All other messages go on
 * the left with the name and header from the map. Right-side rows can start a send when they are
 * bound, and a "sendStatus" of "-1" shows a resend button behind a confirm dialog. Both paths cast
 * the Context to PersonChatActivity, so sending needs that host. Every map must hold "speakerId",
 * "content", "userHeader" and "showTime", and right-side maps must also hold "need_send" and
 * "sendStatus".
 */
package com.telderex.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.activity.PersonChatActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.normal.ImageUtil;
import com.dortezo.android.common.api.model.PersonChatDetail;
import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.normal.ConfigManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class ChatListViewAdapter extends BaseAdapter {

	private Context mContext = null;

	private List<HashMap<String, Object>> data;
	
	private View bottomView;
	
	private PopupWindow bottomWindow;
	
	public ChatListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_item, null);
			holder = new ViewHolder();
			holder.timeTextView = (TextView)convertView.findViewById(R.id.chat_item_time_textview);
			holder.leftNameTextView = (TextView)convertView.findViewById(R.id.chat_left_name_textview);
			holder.rightNameTextView = (TextView)convertView.findViewById(R.id.chat_right_name_textview);
			holder.leftContentTextView = (TextView)convertView.findViewById(R.id.chat_left_content_textview);
			holder.rightContentTextView = (TextView)convertView.findViewById(R.id.chat_right_content_textview);
			holder.leftHeaderImageView = (ImageView)convertView.findViewById(R.id.chat_left_header_imageview);
			holder.rightHeaderImageView = (ImageView)convertView.findViewById(R.id.chat_right_header_imageview);
			holder.timeLayout = (LinearLayout)convertView.findViewById(R.id.chat_item_time_layout);
			holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.chat_item_left_layout);
			holder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.chat_item_right_layout);
			convertView.setTag(holder);  
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HashMap<String, Object> obj = data.get(position);
		
		// A missing stored uid puts every message on the left.
		String uid = ConfigManager.getInstance(mContext).getProperty("user_id");
		if (uid != null && uid.equals(obj.get("speakerId").toString())) {
			
			User user = new User();
			user.setUid(uid);
			user.setNickName(ConfigManager.getInstance(mContext).getProperty("user_name"));
			user.setHeaderPath(ConfigManager.getInstance(mContext).getProperty("user_header"));
			
			holder.leftLayout.setVisibility(View.GONE);
			holder.rightLayout.setVisibility(View.VISIBLE);
			holder.rightContentTextView.setText(obj.get("content").toString());
			holder.rightNameTextView.setText(ConfigManager.getInstance(mContext).getProperty("user_name"));
			
			// Emptiness is checked on the message's own "userHeader", but the image loaded is the
			// stored "user_header" path.
			if(TextUtils.isEmpty(obj.get("userHeader").toString())) {
				holder.rightHeaderImageView.setImageResource(R.drawable.img_profile_defult);
			} else {
				ImageUtil.loadImage(mContext,ConfigManager.getInstance(mContext).getProperty("user_header"),holder.rightHeaderImageView,0,0);
			}
			// The listener is set again on each bind, so a recycled row opens the current
			// message's speaker in UserHomeActivity.
			holder.rightHeaderImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,UserHomeActivity.class);
	            	Bundle bd2 = new Bundle();
	            	bd2.putString("uid", obj.get("speakerId").toString());
	            	userHomeIntent.putExtras(bd2);
	            	mContext.startActivity(userHomeIntent);
				}
			});
			//判断自己发的消息是不是需要发送，是的话进行发送，否则就隐藏转圈图标
			if(Boolean.parseBoolean(obj.get("need_send").toString())) {
				// The send starts inside getView whenever this row is bound while the map still
				// holds "user_click_send".
				if (obj.containsKey("user_click_send")) {							
					(new Handler()).postDelayed(new Runnable() {

						@Override
						public void run() {
							((PersonChatActivity)mContext).getMyHandler().sendEmptyMessage(103);
						}
					}, 500);
					// The detail carries the content, the id parsed as an int (a non-numeric id
					// throws) and status "1". It is set as the tag of rightLayout, the view passed
					// to the send task.
					PersonChatDetail pd = new PersonChatDetail();
					pd.setContent(obj.get("content").toString());
					pd.setId(Integer.parseInt(obj.get("id").toString()));
					pd.setSendStatus("1");
					holder.rightLayout.setTag(pd);
					// Type "1" uses the one-to-one send task, and any other type uses the group
					// task.
					if (obj.get("type").toString().equals("1")) {
						((PersonChatActivity)mContext).executeSendMessageTask(holder.rightLayout);
					}else{
						((PersonChatActivity)mContext).executeSendGroupMessageTask(holder.rightLayout);
					}
					holder.rightLayout.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);	
				}else {
					holder.rightLayout.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);	
				}
			}else {
				holder.rightLayout.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.GONE);
			}
			//发送失败时显示重发按钮
			if("-1".equals(obj.get("sendStatus").toString())) {
				holder.rightLayout.findViewById(R.id.chat_right_resend_button).setVisibility(View.VISIBLE);				

				// holder is assigned in two branches, so the anonymous listener captures
				// rightLayout through this final local.
				final View tempView = holder.rightLayout;
				
				holder.rightLayout.findViewById(R.id.chat_right_resend_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("消息发送失败，是否重新发送？");
						builder.setTitle("提示");
						// The negative button resends and the positive one only dismisses. A
						// resend rebuilds the detail with status "-1" instead of "1", then shows
						// the progress bar and hides the resend button.
						builder.setNegativeButton("重发", new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PersonChatDetail pd = new PersonChatDetail();
                                pd.setContent(obj.get("content").toString());
                                pd.setId(Integer.parseInt(obj.get("id").toString()));
                                pd.setSendStatus("-1");
                                tempView.setTag(pd);
                                if (obj.get("type").toString().equals("1")) {
                                	((PersonChatActivity)mContext).executeSendMessageTask(tempView);
                                }else{
        							((PersonChatActivity)mContext).executeSendGroupMessageTask(tempView);
                                }
                                tempView.findViewById(R.id.chat_right_is_sending_progressbar).setVisibility(View.VISIBLE);
                                tempView.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);  
                            }  
                        });  
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {  
                            @Override  
                            public void onClick(DialogInterface dialog, int which) {  
                                dialog.dismiss();  
                            }  
                        }); 
                        builder.create().show();
					}
				});
			}else {
				// Hiding the button here stops a recycled row from showing a stale resend button.
				holder.rightLayout.findViewById(R.id.chat_right_resend_button).setVisibility(View.GONE);
			}
		}else {
			// Left rows show the name and header from the map, and an empty "userHeader" falls
			// back to the default image.
			holder.leftLayout.setVisibility(View.VISIBLE);
			holder.rightLayout.setVisibility(View.GONE);
			holder.leftNameTextView.setText(obj.get("name").toString());
			holder.leftContentTextView.setText(obj.get("content").toString());
			if(TextUtils.isEmpty(obj.get("userHeader").toString())) {
				holder.leftHeaderImageView.setImageResource(R.drawable.img_profile_defult);
			} else {
				ImageUtil.loadImage(mContext,obj.get("userHeader").toString(),holder.leftHeaderImageView,0,0);
			}
			holder.leftHeaderImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent userHomeIntent = new Intent(mContext,UserHomeActivity.class);
	            	Bundle bd2 = new Bundle();
	            	bd2.putString("uid", obj.get("speakerId").toString());
	            	userHomeIntent.putExtras(bd2);
	            	mContext.startActivity(userHomeIntent);
				}
			});
		}
		
		// The time header appears only when "showTime" parses as true.
		if (Boolean.parseBoolean(obj.get("showTime").toString())) {
			holder.timeLayout.setVisibility(View.VISIBLE);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat dateSdf = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
			// "time" is in seconds and is multiplied by 1000 to get milliseconds, e.g. 90 becomes
			// 90000. A message on the same local calendar day as now shows only HH:mm, and any
			// other day shows the date and time.
			if (dateSdf.format(Long.parseLong(obj.get("time").toString())*1000).equals(dateSdf.format(System.currentTimeMillis()))) {
				holder.timeTextView.setText(timeSdf.format(Long.parseLong(obj.get("time").toString())*1000));
			}else {
				holder.timeTextView.setText(sdf.format(Long.parseLong(obj.get("time").toString())*1000));
			}
		}else {
			holder.timeLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	static class ViewHolder {
		TextView timeTextView;
		TextView leftNameTextView;
		TextView rightNameTextView;
		TextView leftContentTextView;
		TextView rightContentTextView;
		ImageView leftHeaderImageView;
		ImageView rightHeaderImageView;
		LinearLayout timeLayout;
		RelativeLayout leftLayout;
		RelativeLayout rightLayout;
	}
}
