/*
 * Callback contract for an add-driver-route request: success or failure, each with its parsed
 * result, plus progress.
 */
package com.dortezo.android.common.api.route;

public interface AddDriverRouteRequestListener {

	public abstract void onSuccess(AddDriverRouteRequestResult result);

	public abstract void onFailed(AddDriverRouteRequestResult result);

	public abstract void updateProgress(int per);

}
