// Stand-in for the AMap SDK class Inputtips: suggests the places of the stand-in's table (PoiItem)
// whose name holds the text typed, in the city given ("" is everywhere), on the main looper with code 0.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtips(String keyword, String city) throws AMapException {
		List<Tip> tips = new ArrayList<Tip>();
		for (PoiItem p : PoiItem.search(keyword, city))
			tips.add(new Tip(p));
		new Handler(Looper.getMainLooper()).post(() -> listener.onGetInputtips(tips, 0));
	}

	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}
}
