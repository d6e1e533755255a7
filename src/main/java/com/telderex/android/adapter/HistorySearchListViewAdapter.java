package com.telderex.android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import cn.calrilia.android.R;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of past address searches; each row shows the entry's "name".
 */
public class HistorySearchListViewAdapter extends SimpleAdapter {

	public HistorySearchListViewAdapter(Context context, List<HashMap<String, Object>> data) {
		super(context, data, R.layout.history_search_item, new String[] { "name" },
				new int[] { R.id.history_search_item_name_textview });
	}
}
