/*
 * Groups a date's bus routes under one routeDate and carries them across Android components as a
 * Parcelable. The date is written first and then the route list, and they are read back in that
 * order.
 */
package com.dortezo.android.common.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BusRouteInfo implements Parcelable {
	public String routeDate;

	public ArrayList<BusRoute> busRoutes;
	public static final Parcelable.Creator<BusRouteInfo> CREATOR = new Parcelable.Creator<BusRouteInfo>() {

		@Override
		public BusRouteInfo createFromParcel(Parcel source) {
			BusRouteInfo busRouteInfo = new BusRouteInfo();
			busRouteInfo.routeDate = source.readString();
			busRouteInfo.busRoutes = new ArrayList<BusRoute>();
			// readList fills the new list in place. The class loader passed is the one that loaded
			// this anonymous creator, and it is used to resolve each BusRoute entry written by
			// writeList.
			source.readList(busRouteInfo.busRoutes, this.getClass()
					.getClassLoader());
			return busRouteInfo;
		}

		@Override
		public BusRouteInfo[] newArray(int size) {
			return new BusRouteInfo[size];
		}

	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(routeDate);
		dest.writeList(busRoutes);
	}
}
