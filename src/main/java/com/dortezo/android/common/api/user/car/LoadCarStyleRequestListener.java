/*
 * Callbacks that receive a LoadCarStyleRequestResult on success or on failure, plus integer
 * progress updates.
 */
package com.dortezo.android.common.api.user.car;

public interface LoadCarStyleRequestListener {
	public abstract void onSuccess(LoadCarStyleRequestResult result);

	public abstract void onFailed(LoadCarStyleRequestResult result);

	public abstract void updateProgress(int progress);
}
