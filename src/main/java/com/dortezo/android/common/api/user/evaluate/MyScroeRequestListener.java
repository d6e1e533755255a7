/*
 * Receives the MyScroeRequestResult on success or failure, plus progress updates in percent.
 */
package com.dortezo.android.common.api.user.evaluate;

public interface MyScroeRequestListener {
	
    public void onSuccess(MyScroeRequestResult result);
	
	public void onFailed(MyScroeRequestResult result);


	public void updateProgress(int percent);
}
