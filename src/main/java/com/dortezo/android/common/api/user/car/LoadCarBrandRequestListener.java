/*
 * Callbacks that receive a LoadCarBrandRequestResult on success or on failure, plus integer
 * progress updates.
 */
package com.dortezo.android.common.api.user.car;

public interface LoadCarBrandRequestListener {
	public abstract void onSuccess(LoadCarBrandRequestResult result);

	public abstract void onFailed(LoadCarBrandRequestResult result);

	public abstract void updateProgress(int progress);
}
