/*
 * Feeds a notice list with one row per map in a shared list, switching each row between two
 * layouts inside the same inflated item: a route layout with the sender's avatar, route details
 * and accept/refuse buttons, or a plain layout with a status icon. getView reads string-keyed
 * values from each map. In a row whose status is "0", the accept and refuse buttons start a
 * blocking async request. On success, the callback writes new content and status "1" into that
 * row's map and asks the hosting activity to refresh, so the next getView draws the row without
 * buttons. The callbacks cast the context, so it must be an activity that is both a NormalActivity
 * and a NoticeListActivity.
 */
package com.telderex.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.telderex.android.activity.NoticeListActivity;
import com.telderex.android.activity.UserHomeActivity;
import com.telderex.android.api.route.DealRouteAsyncTask;
import com.telderex.android.api.route.DealRouteInviteAsyncTask;
import com.telderex.android.normal.BlockingUiAsyncTask;
import com.telderex.android.normal.ImageUtil;
import com.telderex.android.normal.NormalActivity;
import com.dortezo.android.common.normal.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NoticeListViewAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, read colors, start the user home screen and show toasts; the callbacks
     * cast it to activity types.
     */
    private Context mContext = null;
    /**
     * Held by reference, not copied: the success callbacks write into these maps in place, so the
     * caller's list sees the new status and content.
     */
    private List<HashMap<String, Object>> data = null;

    public NoticeListViewAdapter(Context mContext, List<HashMap<String, Object>> data) {
        this.mContext = mContext;
        this.data = data;
    }

    /**
     * An empty list gives 0; otherwise the full size, so every map becomes one row.
     */
    public int getCount() {
        return (!data.isEmpty()) ? data.size() : 0;
    }

    /**
     * Returns null for an empty list instead of indexing into it; otherwise returns the row's map
     * itself.
     */
    public Object getItem(int position) {
        return (!data.isEmpty()) ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views found in one inflated item so a recycled row skips the findViewById
     * lookups; it holds the views of both layouts because either one may be shown.
     */
    static class ViewHolder {
        ImageView headerImageView;
        ImageView  headerVImageView;
        ImageView headerMaskImageView;
        TextView titleTextView;
        TextView nameTextView;
        TextView startAddrTextView;
        TextView endAddrTextView;
        TextView startTimeTextView;
        TextView descTextView;
        TextView contentTextView;
        TextView timeTextView;

        TextView normalTitleTextview;
        TextView normalContentTextview;
        TextView normalTimeTextview;

        Button acceptButton;
        Button refuseButton;
        LinearLayout normalNoticeLayout;
        LinearLayout routeNoticeLayout;
        LinearLayout mainLayout;
    }

    /**
     * Fills every view that either layout branch uses, including visibility and click listeners,
     * because a recycled view keeps whatever the previous row set.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the item's own root layout parameters are not applied
            // against the list.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.notice_item, null);
            holder = new ViewHolder();

            holder.headerImageView = (ImageView) convertView.findViewById(R.id.notice_item_header_imageview);
            holder.headerVImageView = (ImageView) convertView.findViewById(R.id.notice_item_header_v_imageview);
            holder.headerMaskImageView = (ImageView) convertView.findViewById(R.id.notice_item_header_mask_imageview);

            holder.titleTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_title_textview);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_username_textview);
            holder.startAddrTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_start_addr_textview);
            holder.endAddrTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_end_addr_textview);
            holder.startTimeTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_date_textview);
            holder.descTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_desc_textview);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_content_textview);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.notice_item_route_notice_time_textview);

            holder.normalTitleTextview = (TextView) convertView.findViewById(R.id.notice_item_normal_notice_normal_textview);
            holder.normalContentTextview = (TextView) convertView.findViewById(R.id.notice_item_normal_notice_content_textview);
            holder.normalTimeTextview = (TextView) convertView.findViewById(R.id.notice_item_normal_notice_time_textview);

            holder.acceptButton = (Button) convertView.findViewById(R.id.notice_item_route_notice_accept_button);
            holder.refuseButton = (Button) convertView.findViewById(R.id.notice_item_route_notice_refuse_button);

            holder.normalNoticeLayout = (LinearLayout) convertView.findViewById(R.id.notice_item_normal_notice_layout);
            holder.routeNoticeLayout = (LinearLayout) convertView.findViewById(R.id.notice_item_route_notice_layout);

            holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.notice_item_main_layout);
            // Storing the holder as the tag lets the else branch below recover it when the list
            // hands back this view for another position.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every branch below reads values with get(...).toString(), so each key it uses must be
        // present and non-null in the map.
        final HashMap<String,Object> obj = data.get(position);
        // Stripes the rows by parity: for example, position 4 gets the background resource color
        // with the grey avatar mask, and position 5 gets white with the white mask, so the mask
        // edge blends with the background.
        if (position%2 == 0) {
            holder.mainLayout.setBackgroundColor( ((Activity) mContext).getResources().getColor(R.color.forgot_psw_bg));
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_50x50_grey);
        } else {
            holder.mainLayout.setBackgroundColor(Color.WHITE);
            holder.headerMaskImageView.setImageResource(R.drawable.img_profile_mask_50x50_white);
        }

        final String type = obj.get("type").toString();
        // Types 1, 2 and 5 always use the route layout, and type 4 uses it only when msg_type is
        // "1". Because of short-circuiting, msg_type is read only for type 4; every other case
        // falls to the plain layout.
        if (type.equals("2") || type.equals("1") || type.equals("5") || (type.equals("4") && obj.get("msg_type").toString().equals("1"))) {
            // A missing identity hides the badge; the badge shows only when the identity parses to
            // 2.
            if (obj.get("identity") != null && Integer.parseInt(obj.get("identity").toString()) == 2) {
                holder.headerVImageView.setVisibility(View.VISIBLE);
            } else {
                holder.headerVImageView.setVisibility(View.GONE);
            }

            // Sets an empty listener on the route layout, so tapping it runs no action.
            holder.routeNoticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // The avatar and the name both open the sender's home screen, passing from_uid under
            // the "uid" extra.
            holder.headerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
                    Bundle bd2 = new Bundle();
                    bd2.putString("uid", obj.get("from_uid").toString());
                    userHomeIntent.putExtras(bd2);
                    mContext.startActivity(userHomeIntent);
                }
            });

            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userHomeIntent = new Intent(mContext, UserHomeActivity.class);
                    Bundle bd2 = new Bundle();
                    bd2.putString("uid", obj.get("from_uid").toString());
                    userHomeIntent.putExtras(bd2);
                    mContext.startActivity(userHomeIntent);
                }
            });

            // Setting both visibilities each time is needed because a recycled view may last have
            // shown the plain layout.
            holder.normalNoticeLayout.setVisibility(View.GONE);
            holder.routeNoticeLayout.setVisibility(View.VISIBLE);
            // The two zeros are passed straight to ImageUtil.loadImage.
            ImageUtil.loadImage(mContext, obj.get("header_url").toString(), holder.headerImageView, 0, 0);
            holder.nameTextView.setText(obj.get("send_user_name").toString());
            holder.startAddrTextView.setText(obj.get("start_name").toString());
            holder.endAddrTextView.setText(obj.get("end_name").toString());
            holder.startTimeTextView.setText(obj.get("start_time").toString());
            // An empty remark hides the description line; otherwise it shows the remark behind a
            // fixed label, and the view is made visible again in case a recycled row had hidden
            // it.
            if ("".equals(obj.get("remark").toString())) {
                holder.descTextView.setVisibility(View.GONE);
            } else {
                holder.descTextView.setText("备注：" + obj.get("remark").toString());
                holder.descTextView.setVisibility(View.VISIBLE);
            }
            holder.contentTextView.setText(obj.get("content").toString());
            holder.titleTextView.setText(obj.get("title").toString());
            // create_time holds seconds and Date takes milliseconds, so 1500000000 becomes
            // 1500000000000 ms; parsing as long keeps the multiply from overflowing int.
            holder.timeTextView.setText(StringUtil.getShortTime(new Date(Long.parseLong(obj.get("create_time").toString()) * 1000)));
            // Status "0" shows the two buttons and hides the content line. Any other status hides
            // the buttons and shows the content, which is where the callbacks write their result
            // text.
            if (obj.get("status").toString().equals("0")) {
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.refuseButton.setVisibility(View.VISIBLE);
                holder.contentTextView.setVisibility(View.GONE);
                holder.titleTextView.setTextColor(mContext.getResources().getColor(
                        R.color.notice_item_title_red_color));
                holder.contentTextView.setTextColor(mContext.getResources().getColor(
                        R.color.notice_item_content_grey_color));

                // The listener closes over this row's type, map and position, so it acts on the
                // row it was set for even after the view is recycled and rebound.
                holder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Types 1 and 2 send apply_id with action "pass" through the route task,
                        // type 5 sends the sender as driver_id with the route id through the
                        // invite task, and any other type sends no request.
                        if (type.equals("2") || type.equals("1")) {
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("apply_id", obj.get("apply_id").toString());
                            param.put("action", "pass");
                            param.put("reject_reson", "通过");
                            param.put("msg_id", obj.get("msg_id").toString());
                            // The success callback looks the map up again by position when the
                            // task finishes. This relies on the list keeping its order while the
                            // request runs; a map that moved would leave another row updated.
                            DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(mContext, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                                @Override
                                public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                                    // Setting status to "1" moves the row out of the pending
                                    // branch on the next getView, so the buttons disappear once
                                    // the activity refreshes the list.
                                    data.get(position).put("content", "已接受");
                                    data.get(position).put("status", "1");
                                    ((NormalActivity) mContext).showToast("已接受");
                                    ((NoticeListActivity) mContext).notifyDataSetChanged();

                                }

                                @Override
                                public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                                    ((NormalActivity) mContext).showToast(result.getMessage());
                                }
                            });
                            // Runs the request with the map as its single parameter; toasts on
                            // failure leave the row's map unchanged, so the buttons stay and the
                            // user can retry.
                            dealRouteTask.execute(param);
                        } else if (type.equals("5")) {
                            // The invite request identifies the target by driver id and route id
                            // instead of an apply id, and sends the decision as apply_status.
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("driver_id", obj.get("from_uid").toString());
                            param.put("apply_status", "pass");
                            param.put("driver_route_id", obj.get("route_id").toString());
                            param.put("msg_id", obj.get("msg_id").toString());
                            DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(mContext, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                                @Override
                                public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                                    data.get(position).put("content", "已接受");
                                    data.get(position).put("status", "1");
                                    ((NormalActivity) mContext).showToast("已接受");
                                    ((NoticeListActivity) mContext).notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                                    ((NormalActivity) mContext).showToast(result.getMessage());
                                }
                            });
                            dealRouteTask.execute(param);
                        }
                    }
                });

                // Mirrors the accept listener with "reject" as the decision, choosing the same two
                // tasks by type.
                holder.refuseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (type.equals("2") || type.equals("1")) {
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("apply_id", obj.get("apply_id").toString());
                            param.put("action", "reject");
                            param.put("reject_reson", "通过");
                            param.put("msg_id", obj.get("msg_id").toString());
                            DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(mContext, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                                @Override
                                public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                                    // A rejection also stores status "1", so an accepted row and a
                                    // rejected row differ only in the content text written here.
                                    data.get(position).put("content", "已拒绝");
                                    data.get(position).put("status", "1");
                                    ((NormalActivity) mContext).showToast("已拒绝");
                                    ((NoticeListActivity) mContext).notifyDataSetChanged();

                                }

                                @Override
                                public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                                    ((NormalActivity) mContext).showToast(result.getMessage());
                                }
                            });
                            dealRouteTask.execute(param);
                        } else if (type.equals("5")) {
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("driver_id", obj.get("from_uid").toString());
                            param.put("apply_status", "reject");
                            param.put("driver_route_id", obj.get("route_id").toString());
                            param.put("msg_id", obj.get("msg_id").toString());
                            DealRouteInviteAsyncTask dealRouteTask = new DealRouteInviteAsyncTask(mContext, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
                                @Override
                                public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                                    data.get(position).put("content", "已拒绝");
                                    data.get(position).put("status", "1");
                                    ((NormalActivity) mContext).showToast("已拒绝");
                                    ((NoticeListActivity) mContext).notifyDataSetChanged();
                                }

                                @Override
                                public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                                    ((NormalActivity) mContext).showToast(result.getMessage());
                                }
                            });
                            dealRouteTask.execute(param);
                        }
                    }
                });
            } else {
                // Hides the buttons but leaves their old listeners in place; the listeners are set
                // again only when a recycled view shows a status "0" row.
                holder.acceptButton.setVisibility(View.GONE);
                holder.refuseButton.setVisibility(View.GONE);
                holder.contentTextView.setVisibility(View.VISIBLE);
                if (obj.get("status").toString().equals("1")) {
                    holder.titleTextView.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_title_red_color));
                    holder.contentTextView.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_content_grey_color));
                } else {
                    holder.titleTextView.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_title_red_color));
                    holder.contentTextView.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_content_grey_color));
                }
            }

        } else {
            // Hides the badge here because a recycled view may still show it from a route row.
            holder.headerVImageView.setVisibility(View.GONE);
            holder.normalNoticeLayout.setVisibility(View.VISIBLE);
            holder.routeNoticeLayout.setVisibility(View.GONE);
            holder.normalTitleTextview.setText(obj.get("title").toString());
            holder.normalContentTextview.setText(obj.get("content").toString());
            holder.normalTimeTextview.setText(StringUtil.getShortTime(new Date(Long.parseLong(obj.get("create_time").toString()) * 1000)));

            // Plain notices pick their icon and title color from status: "1" gives the pass icon
            // with a red title, "2" the fail icon with a green title, and any other value the
            // notification icon with a green title.
            if (obj.get("status").toString().equals("1") || obj.get("status").toString().equals("2")) {
                if (obj.get("status").toString().equals("1")) {
                    holder.headerImageView.setImageResource(R.drawable.msg_img_pic_pass);
                    holder.normalTitleTextview.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_title_red_color));
                    holder.normalContentTextview.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_content_grey_color));
                } else {
                    holder.headerImageView.setImageResource(R.drawable.msg_img_pic_fail);
                    holder.normalTitleTextview.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_title_green_color));
                    holder.normalContentTextview.setTextColor(mContext.getResources().getColor(
                            R.color.notice_item_content_grey_color));
                }

                holder.normalNoticeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.normalTitleTextview.setTextColor(mContext.getResources().getColor(
                        R.color.notice_item_title_green_color));
                holder.normalContentTextview.setTextColor(mContext.getResources().getColor(
                        R.color.notice_item_content_grey_color));

                holder.headerImageView.setImageResource(R.drawable.msg_img_pic_notification);

                holder.normalNoticeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            // Replacing the avatar and name listeners with empty ones stops a recycled view from
            // still opening the home screen of a route row's sender.
            holder.headerImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            holder.nameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

        return convertView;
    }

    /**
     * Sends a route request with caller-built parameters. On success it swaps the given button
     * layout for the result text view; on failure it shows the server message and leaves both
     * views as they were.
     */
    public void dealRoute(HashMap<String, String> param, final LinearLayout buttonLayout, final TextView resultTextView) {
        DealRouteAsyncTask dealRouteTask = new DealRouteAsyncTask(mContext, new BlockingUiAsyncTask.OnTaskCompleteListener<String>() {
            @Override
            public void onSuccess(BlockingUiAsyncTask.TaskResult<String> result) {
                // Hides only the caller's views and does not touch the data list, so the change
                // lasts only until that row is rebound.
                buttonLayout.setVisibility(View.GONE);
                resultTextView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(BlockingUiAsyncTask.TaskResult<String> result) {
                ((NormalActivity) mContext).showToast(result.getMessage());
            }
        });
        dealRouteTask.execute(param);
    }
}
