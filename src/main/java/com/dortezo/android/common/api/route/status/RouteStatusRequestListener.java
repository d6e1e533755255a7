/*
 * Callbacks for a route status request, each taking the parsed RouteStatusRequestResult.
 */
package com.dortezo.android.common.api.route.status;

/**
 * 更新状态http请求
 * 
 * 
 */
public interface RouteStatusRequestListener {
	void onSuccess(RouteStatusRequestResult result);

	void onFailed(RouteStatusRequestResult result);
	
	void updateProgress(int progress);
}
