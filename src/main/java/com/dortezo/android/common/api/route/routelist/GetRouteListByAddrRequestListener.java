/*
 * Defines the callbacks that receive a parsed route-list result and report request progress.
 */
package com.dortezo.android.common.api.route.routelist;

public interface GetRouteListByAddrRequestListener {
	public void onSuccess(GetRouteListByAddrRequestResult requestResult);
	public void onFailed(GetRouteListByAddrRequestResult requestResult);
	public void updateProgress(int progress);
}
