/*
 * Route record that can be passed between Android components as a Parcelable. writeToParcel writes
 * eight string fields in a fixed order, and CREATOR reads them back in that same order, so the two
 * sequences must change together.
 */
package com.dortezo.android.common.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BusRoute implements Parcelable {
	public String routeId;
	public String seatRemain;
	public String routeDate;
	public String startTime;
	public String startName;
	public String endName;
	public String ways;
	public String price;
	public String groupTitle;
	public String desc;

	public static final Parcelable.Creator<BusRoute> CREATOR = new Parcelable.Creator<BusRoute>() {

		@Override
		public BusRoute createFromParcel(Parcel source) {
			// Fields are read by position, not by name; groupTitle and desc are never read, so
			// they stay null on a route rebuilt from a parcel.
			BusRoute busRoute = new BusRoute();
			busRoute.routeId = source.readString();
			busRoute.routeDate = source.readString();
			busRoute.startTime = source.readString();
			busRoute.startName = source.readString();
			busRoute.endName = source.readString();
			busRoute.ways = source.readString();
			busRoute.price = source.readString();
			busRoute.seatRemain = source.readString();
			return busRoute;
		}

		@Override
		public BusRoute[] newArray(int size) {
			return new BusRoute[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order, which puts seatRemain last rather than following the field declarations, is
		// the order createFromParcel relies on.
		dest.writeString(routeId);
		dest.writeString(routeDate);
		dest.writeString(startTime);
		dest.writeString(startName);
		dest.writeString(endName);
		dest.writeString(ways);
		dest.writeString(price);
		dest.writeString(seatRemain);
	}
}
