/*
 * Callback contract for a route mileage request: progress values, then a parsed result on success
 * or on failure.
 */
package com.dortezo.android.common.api.user.mileage;

public abstract interface RouteMileageRequestListener
{
  public abstract void updateProgress(int progress);

  public abstract void onSuccess(RouteMileageRequestResult result);

  public abstract void onFailed(RouteMileageRequestResult result);
}
