// Stand-in for the AMap SDK class RouteSearch: plans a drive between two points without a road map,
// and answers on the main looper with code 0.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * With no roads to follow, the drive goes along the meridian, then along the parallel: two
	 * steps as long as their great-circle distances, together longer than the straight line, as
	 * roads are. Mode, way points and avoided areas are not used.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		LatLonPoint corner = new LatLonPoint(to.getLatitude(), from.getLongitude());
		List<DriveStep> steps = Arrays.asList(new DriveStep((float) from.distanceTo(corner)), new DriveStep((float) corner.distanceTo(to)));
		DriveRouteResult result = new DriveRouteResult(Collections.singletonList(new DrivePath(steps)));
		new Handler(Looper.getMainLooper()).post(() -> listener.onDriveRouteSearched(result, 0));
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}
}
