/*
 * Defines the callbacks that receive a parsed route-search result and report request progress.
 */
package com.dortezo.android.common.api.route.search;

public interface  SearchRouteRequestListener{
	public void onSuccess(SearchRouteRequestResult searchRouteRequestResult);
	public void onFailed(SearchRouteRequestResult searchRouteRequestResult);
	public void updateProgress(int progress);
}
