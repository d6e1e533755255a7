/*
 * Callbacks that receive a LoadCarRequestResult on success or on failure, plus integer progress
 * updates.
 */
package com.dortezo.android.common.api.user.car;

public interface LoadCarRequestListener {
	public abstract void onSuccess(LoadCarRequestResult result);

	public abstract void onFailed(LoadCarRequestResult result);

	public abstract void updateProgress(int progress);
}
