// Stand-in for the AMap SDK class PoiSearch: finds the places of the stand-in's table (PoiItem) whose
// name holds the keyword, in the query's city, and answers on the main looper with code 0.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<PoiItem> all = PoiItem.search(query.keyword, query.city);
		int from = Math.min(all.size(), query.pageNum * query.pageSize);
		List<String> citys = new ArrayList<String>();
		if (all.isEmpty())
			for (PoiItem p : PoiItem.search(query.keyword, ""))
				if (!citys.contains(p.getProvinceName() + p.getCityName()))
					citys.add(p.getProvinceName() + p.getCityName());
		PoiResult result = new PoiResult(query, all.subList(from, Math.min(all.size(), from + query.pageSize)), citys);
		new Handler(Looper.getMainLooper()).post(() -> listener.onPoiSearched(result, 0));
	}

	/** The table has no categories, so the category is not used. */
	public static class Query {
		final String keyword, city;
		int pageSize = 20, pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}
}
