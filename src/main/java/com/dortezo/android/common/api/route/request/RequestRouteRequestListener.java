/*
 * Defines the callbacks that receive a parsed route-request result and report request progress.
 */
package com.dortezo.android.common.api.route.request;

public interface  RequestRouteRequestListener{
	public void onSuccess(RequestRouteRequestResult requestRouteRequestResult);
	public void onFailed(RequestRouteRequestResult requestRouteRequestResult);
	public void updateProgress(int progress);
}
