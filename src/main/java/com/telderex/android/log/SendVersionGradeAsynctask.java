/*
 * Reports a version event to a logging server by encoding all of its data in the path of a GET
 * request. createUrl joins device, network, user and time fields behind the version_log_api base.
 * doInBackground sends the request and sets a failure message when the network is off or the HTTP
 * state is not 1.
 */
package com.telderex.android.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.normal.DeviceIdApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;
import com.dortezo.android.common.normal.PhoneInfoManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SendVersionGradeAsynctask extends BlockingUiAsyncTask<String, String> {
	/**
	 * Field initializers run after super(context, listener) has returned, so this reads context
	 * only after the superclass constructor has run.
	 */
	private String HTTP_HEADER = ConfigManager.getInstance(context).getProperty("version_log_api");
	
	public SendVersionGradeAsynctask(Context context,OnTaskCompleteListener<String> listener) {
		super(context,listener);
	}

	/**
	 * The path reads /0001/02/V<version>/<device id>/<IP>/<network type>/<user_id>/<time as
	 * yyyyMMddHHmmss>/-/<param>/U02. A failed package lookup leaves the version segment empty.
	 */
	public String createUrl(String param) {
		SimpleDateFormat s = new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA);
		String tag = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),	0);
			String versionName = info.versionName;
			tag = "V" + versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer phoneInfo=new StringBuffer();
		phoneInfo.append("/0001/")
			.append("02/")
			.append(tag).append("/")
			.append(DeviceIdApi.getDeviceId(context)).append("/")
			.append(PhoneInfoManager.getNetIp()).append("/")
			.append(PhoneInfoManager.getNetType(context)).append("/")
			.append(ConfigManager.getInstance(context).getProperty("user_id")).append("/")
			.append(s.format(new Date())).append("/")
			.append("-/")
			.append(param).append("/")
			.append("U02");
		StringBuffer temp = new StringBuffer();
		temp.append(HTTP_HEADER);
		temp.append(phoneInfo.toString());
		String url = temp.toString();
		return url;
	}

	@Override
	protected TaskResult<String> doInBackground(String... params) {
		TaskResult<String> result=new TaskResult<String>();
		if(HTTPHelper.checkNetWorkStatus(context)){
			// params[0] fills the path slot just before U02.
			HttpResult hr=HTTPHelper.executeHttpGet(createUrl(params[0]), context);
			try {
				if(hr.getState()!=1){
					result.setSuccess(false);
					result.setMessage("网络异常");
				}
				
			} catch (Exception e) {
				result.setSuccess(false);
				result.setMessage("网络异常");
				DortezoLog.logE(e, this);
			}
		}else{
			result.setSuccess(false);
			result.setMessage("网络不可用");
		}
		return result;
	}

}
