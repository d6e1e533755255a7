/*
 * Shows one AccountDetail's trades as a sectioned list with a single section and one header.
 * setData swaps in a new detail and clear drops it, and both redraw the list. Each row shows a
 * trade's title, subtitle, signed price and date, colored by the trade's type string.
 */
package com.telderex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.model.AccountDetail;
import com.dortezo.android.common.api.model.Trade;

public class AccountDetailAdapter extends SectionedBaseAdapter {

	private Context mContext = null;
	private AccountDetail mAccountDetail;
	
	public AccountDetailAdapter(Context context, AccountDetail account_detail) {
		mContext = context;
		mAccountDetail = account_detail;
	}
	
	public void setData(AccountDetail account_detail) {
		mAccountDetail = account_detail;
		notifyDataSetChanged();
	}
	
	public void clear() {
		mAccountDetail = null;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getItem(int section, int position) {
		// Rows carry no item object or id, so callers get null and 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return 1;
	}

	@Override
	public int getCountForSection(int section) {
		// The row count is the number of trades, or 0 when the detail, its trade list or the
		// list's contents are missing; e.g. a detail with 3 trades gives 3 rows.
		return (mAccountDetail != null &&
				mAccountDetail.trades != null &&
				mAccountDetail.trades.size() > 0)
				? mAccountDetail.trades.size() :
					0;
		
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated on every call without reusing convertView and without a parent.
		return inflater.inflate(R.layout.my_account_header, null);
	}

	@Override
	public View getItemView(int section, int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_account_detail_item, null);
			holder.title = (TextView)convertView.findViewById(R.id.detail_name);
			holder.subTitle = (TextView)convertView.findViewById(R.id.detail_sub_name);
			holder.price = (TextView)convertView.findViewById(R.id.detail_price);
			holder.date = (TextView)convertView.findViewById(R.id.detail_date);
			convertView.setTag(holder);  
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With a single section, position indexes straight into the trade list.
		final Trade trade = mAccountDetail.trades.get(position);
		String type = trade.type;
		
		holder.title.setText(trade.title);
		// Only the "out_fail" type gets the account_out color on the subtitle; every other type,
		// including null, gets grey.
		if ("out_fail".equals(type)) {
			holder.subTitle.setText(trade.subTitle);
			holder.subTitle.setTextColor(mContext.getResources().getColor(R.color.account_out));
		}
		else {
			holder.subTitle.setText(trade.subTitle);
			holder.subTitle.setTextColor(mContext.getResources().getColor(R.color.common_grey));
		}
		
		// Only type "in" counts as incoming and gets a "+" prefix, e.g. price 20 shows "+20";
		// every other type, including "out_fail" and null, shows "-20" in the account_out color.
		if ("in".equals(type)) {
			holder.price.setTextColor(mContext.getResources().getColor(R.color.account_in));
			holder.price.setText("+" + trade.price);
		}
		else {
			holder.price.setTextColor(mContext.getResources().getColor(R.color.account_out));
			holder.price.setText("-" + trade.price);
		}
		holder.date.setText(trade.tradeDate);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView title;
		TextView subTitle;
		TextView price;
		TextView date;
	}

}
