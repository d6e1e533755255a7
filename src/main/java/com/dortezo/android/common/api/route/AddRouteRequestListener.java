/*
 * Callback contract for an add-route request: success, failure and progress reports.
 */
package com.dortezo.android.common.api.route;

public interface AddRouteRequestListener {

	public abstract void onSuccess(AddRouteRequestResult result);

	public abstract void onFailed(AddRouteRequestResult result);

	public abstract void updateProgress(int per);

}
