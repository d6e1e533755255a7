/*
 * Callbacks that receive a CarAuthRequestResult on success or on failure, plus integer progress
 * updates.
 */
package com.dortezo.android.common.api.user.car;

public interface CarAuthRequestListener {
	public abstract void onSuccess(CarAuthRequestResult result);

	public abstract void onFailed(CarAuthRequestResult result);

	public abstract void updateProgress(int progress);
}
