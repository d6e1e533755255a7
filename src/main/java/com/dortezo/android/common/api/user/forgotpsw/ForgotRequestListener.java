/*
 * Receives the password reset result on success or failure, plus progress in percent.
 */
package com.dortezo.android.common.api.user.forgotpsw;

public interface ForgotRequestListener {
	
    public void onSuccess(ForgotRequestResult result);
	
	public void onFailed(ForgotRequestResult result);


	public void updateProgress(int percent);
}
