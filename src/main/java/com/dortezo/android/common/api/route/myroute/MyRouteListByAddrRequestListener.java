/*
 * Callbacks for a route-list-by-address request: success or failure with the parsed result, plus
 * progress.
 */
package com.dortezo.android.common.api.route.myroute;

/**
 * myRouteListByAddr监听器
 */
public interface MyRouteListByAddrRequestListener {

	public abstract void onSuccess(MyRouteListByAddrRequestResult result);

	public abstract void onFailed(MyRouteListByAddrRequestResult result);

	public abstract void updateProgress(int per);

}
