/*
 * Runs as a Runnable that, when the network is available, fetches the user's role from the module
 * API at index 4. On a 1001 retcode it stores the identity, car license and driving license values
 * from user_auth, plus a "1" or "0" driver flag, through ConfigManager.
 */
package com.dortezo.android.common.thread;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadAuthStatusThread implements Runnable {

	private Context context;

	public LoadAuthStatusThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		// Without a network connection the task does nothing and keeps the stored values.
		if(HTTPHelper.checkNetWorkStatus(context)){
			StringBuffer temp = new StringBuffer();
			temp.append(RootApi.getInstance(context).getModuleApi(4))
			.append("/v2/user/role");
			String url = temp.toString();
			HttpResult hr = HTTPHelper.executeHttpGet(url,
					context);
			// Only state 1 is parsed; any other state leaves the stored values unchanged.
			if (hr.getState() == 1) {
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// A missing key makes getString throw JSONException, which skips any updates
					// not yet made but keeps those already written.
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return").getJSONObject("user_auth") ;
						ConfigManager.getInstance(context).updateProperty("user_identity", uO.getString("identity"), context);
						ConfigManager.getInstance(context).updateProperty("user_car_license", uO.getString("car_license"), context);
						ConfigManager.getInstance(context).updateProperty("user_driving_license", uO.getString("driving_license"), context);
						// Any role other than "driver" sets the flag to "0".
						if(o.getJSONObject("return").getString("role").equals("driver")){
							ConfigManager.getInstance(context).updateProperty("user_is_driver", "1", context);
						}
						else{
							ConfigManager.getInstance(context).updateProperty("user_is_driver", "0", context);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace() ;
					DortezoLog.logE(e, this) ;
				}
			}
		}
	}

}
