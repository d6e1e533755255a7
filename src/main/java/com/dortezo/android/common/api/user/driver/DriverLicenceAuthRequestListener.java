/*
 * Receives the driver licence authentication result on success or failure, and progress updates in
 * percent.
 */
package com.dortezo.android.common.api.user.driver;

public interface DriverLicenceAuthRequestListener {
	
    public void onSuccess(DriverLicenceAuthRequestResult result);
	
	public void onFailed(DriverLicenceAuthRequestResult result);


	public void updateProgress(int percent);
}
