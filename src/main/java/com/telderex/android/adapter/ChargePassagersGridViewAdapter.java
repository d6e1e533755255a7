/*
 * Shows charge entries in a grid with each passenger's head, nick, a paid mark and a selection
 * mark. The selection is kept as user uids in selectedUids. Only entries whose chargeStatus is the
 * literal text "null" can be selected. Clicks toggle a uid, and the two bulk methods fill or empty
 * the list, each followed by a redraw. isAllSelected and isAllUnSelected compare the selection
 * against those unpaid entries.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.telderex.android.normal.ImageUtil;
import com.dortezo.android.common.api.model.ChargeDetail;

import java.util.ArrayList;

public class ChargePassagersGridViewAdapter extends BaseAdapter {

	private Context mContext = null;
	//已选中的的乘客列表
	private ArrayList<String> selectedUids = new ArrayList<String>();
	
	private ArrayList<ChargeDetail> data;
	
	public ChargePassagersGridViewAdapter(Context context, ArrayList<ChargeDetail> data) {
		mContext = context;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.charge_passenger_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView)convertView.findViewById(R.id.charge_passenger_head);
			holder.selected = (ImageView)convertView.findViewById(R.id.charge_passenger_selected);
			holder.paid = (ImageView)convertView.findViewById(R.id.charge_paid);
			holder.nick = (TextView)convertView.findViewById(R.id.charge_passenger_nick);
			convertView.setTag(holder);  
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ChargeDetail chargeDetail = data.get(position);
		
		holder.head.setImageResource(R.drawable.img_profile_charge);
		ImageUtil.loadImage(mContext,chargeDetail.user.getHeaderPath(), holder.head,0,0);
		
		holder.nick.setText(chargeDetail.user.getNickName());
		// chargeStatus must not be a Java null here. Any value other than the text "null" counts
		// as paid: the paid mark shows and the nick turns grey.
		if(!chargeDetail.chargeStatus.equals("null")) {
			holder.paid.setVisibility(View.VISIBLE);
			holder.nick.setTextColor(mContext.getResources().getColor(R.color.common_grey));
		} else {
			holder.paid.setVisibility(View.GONE);
			holder.nick.setTextColor(mContext.getResources().getColor(android.R.color.black));
		}
		
		// The selection mark follows uid membership, so a recycled cell always reflects the
		// current entry.
		if (selectedUids.contains(chargeDetail.user.getUid())) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public void onPassengerClick(int position) {
		// Positions at or past the list size are ignored, and clicks on paid entries change
		// nothing. Clicking an unpaid uid "a" once adds it, and clicking again removes it.
		if (data != null && data.size() > position) {
			ChargeDetail cd = data.get(position);
			if ("null".equals(cd.chargeStatus)) {
				if(!selectedUids.contains(cd.user.getUid())) {
					selectedUids.add(cd.user.getUid());
				} else {
					selectedUids.remove(cd.user.getUid());
				}
				notifyDataSetChanged();
			}
		}
	}
	
	public void onAllSelected() {
		// Clearing first makes the result exactly the set of unpaid uids. Entries with any other
		// status are never added.
		selectedUids.clear();
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				ChargeDetail cd = data.get(i);
				if ("null".equals(cd.chargeStatus)) {
					selectedUids.add(cd.user.getUid());
				}
			}
			notifyDataSetChanged();
		}
	}
	public void onAllUnSelected() {
		selectedUids.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Collects the entries whose status is the text "null", in list order. It returns an empty
	 * list for null or empty input.
	 */
	private ArrayList<ChargeDetail> getUnSendCharge(ArrayList<ChargeDetail> data) {
		ArrayList<ChargeDetail> unSendCharge = new ArrayList<ChargeDetail>();
		if (data != null && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				ChargeDetail cd = data.get(i);
				if ("null".equals(cd.chargeStatus)) {
					unSendCharge.add(cd);
				}
			}
		}
		return unSendCharge;
	}
	
	/**
	 * Returns false when there are no entries or no unpaid ones. With unpaid uids a and b and a
	 * selection of [a], it returns false at b.
	 */
	public boolean isAllSelected() {
		if (data != null && data.size() > 0) {
			ArrayList<ChargeDetail> unSendCharge = getUnSendCharge(data);
			if (unSendCharge.size() > 0) {
				for (int i = 0; i < unSendCharge.size(); i++) {
					ChargeDetail cd = unSendCharge.get(i);
					if(!selectedUids.contains(cd.user.getUid())){
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when there are no unpaid entries, or when none of them is selected.
	 */
	public boolean isAllUnSelected() {
		if (data != null && data.size() > 0) {
			ArrayList<ChargeDetail> unSendCharge = getUnSendCharge(data);
			if (unSendCharge.size() > 0) {
				for (int i = 0; i < unSendCharge.size(); i++) {
					ChargeDetail cd = unSendCharge.get(i);
					if(selectedUids.contains(cd.user.getUid())){
						return false;
					}
				}
				return true;
			}
		}
		return true;
	}
	
	public ArrayList<String> getSelectedPassengerUids() {
		// Returns the live list rather than a copy, so changes the caller makes also change what
		// the grid marks.
		return selectedUids;
	}
	
	static class ViewHolder {
		ImageView head;
		ImageView selected;
		ImageView paid;
		TextView nick;
	}
}
