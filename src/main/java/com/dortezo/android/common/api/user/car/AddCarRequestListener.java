/*
 * Callbacks that receive an AddCarRequestResult on success or on failure, plus integer progress
 * updates.
 */
package com.dortezo.android.common.api.user.car;

public interface AddCarRequestListener {
	public abstract void onSuccess(AddCarRequestResult result);

	public abstract void onFailed(AddCarRequestResult result);

	public abstract void updateProgress(int progress);
}
