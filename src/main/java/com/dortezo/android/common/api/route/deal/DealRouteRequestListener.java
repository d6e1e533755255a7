/*
 * Callbacks for a deal-route request: each outcome receives the parsed DealRouteRequestResult,
 * plus progress updates.
 */
package com.dortezo.android.common.api.route.deal;

/**
 * dealRoute监听器
 */
public interface DealRouteRequestListener {

	public abstract void onSuccess(DealRouteRequestResult result);

	public abstract void onFailed(DealRouteRequestResult result);

	public abstract void updateProgress(int per);

}
