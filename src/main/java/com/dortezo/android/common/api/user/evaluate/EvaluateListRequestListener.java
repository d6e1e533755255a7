/*
 * Receives the evaluation list result on success or failure, plus progress in percent.
 */
package com.dortezo.android.common.api.user.evaluate;

public interface EvaluateListRequestListener {
	
    public void onSuccess(EvaluateListRequestResult result);
	
	public void onFailed(EvaluateListRequestResult result);


	public void updateProgress(int percent);
}
