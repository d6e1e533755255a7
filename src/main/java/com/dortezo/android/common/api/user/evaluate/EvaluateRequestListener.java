/*
 * Receives the result of submitting an evaluation on success or failure, plus progress in percent.
 */
package com.dortezo.android.common.api.user.evaluate;

public interface EvaluateRequestListener {
	
    public void onSuccess(EvaluateRequestResult result);
	
	public void onFailed(EvaluateRequestResult result);


	public void updateProgress(int percent);
}
