/*
 * Fetches ticket data with a GET to module base 3 plus "/ticket" on a plain AsyncTask and hands
 * the outcome to a TicketRequestListener on the UI thread. TicketRequestResult parses the body
 * itself. The url field is shared state: createUrl must set it before doInBackground issues the
 * request.
 */
package com.telderex.android.api.route;

import android.content.Context;
import android.os.AsyncTask;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.route.ticket.TicketRequestListener;
import com.dortezo.android.common.api.route.ticket.TicketRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.Map;

/**
 * 车票请求异步任务
 */
public class TicketRequestTask extends
		AsyncTask<Map<String, String>, Void, TicketRequestResult> {

	private String url;
	private Context context;
	private TicketRequestListener listener;

	public static final String NET_CLOSED = "网络未开启";
	public static final String UNKNOW_ERROR = "未知错误";
	
	public static final String findRouteTag = "api.php";
	
	public TicketRequestTask(Context context, TicketRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * params is not read. The URL is stored in the url field instead of being returned.
	 */
	public void createUrl(Map<String, String> params) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context)
				.getModuleApi(3)).append("/ticket");
		url = temp.toString();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected TicketRequestResult doInBackground(
			Map<String, String>... params) {
		TicketRequestResult result = new TicketRequestResult();
		// null is passed when no parameters are given; createUrl does not read the map either way.
		if (params != null && params.length > 0) {
			createUrl(params[0]);
		} else {
			createUrl(null);
		}

		if (HTTPHelper.checkNetWorkStatus(context)) {
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			// State -1 carries HttpResult's own error message; any state other than -1 and 1 gets
			// the fixed unknown-error text.
			case -1:
				result.setIfSucess(false);
				result.setResultMsg(hr.getErrorMsg());
				break;
			case 1:
				result.setIfSucess(true);
				// The success flag is set before parseRoute runs on the raw body.
				result.parseRoute(hr.getResult());
				break;
			default:
				result.setIfSucess(false);
				result.setResultMsg("未知错误");
				break;
			}
		} else {
			result.setIfSucess(false);
			result.setResultMsg(context.getResources()
					.getString((R.string.net_is_close)));
		}
		return result;
	}

	@Override
	protected void onPostExecute(TicketRequestResult result) {
		// Both branches call onSuccess, so the listener must check isIfSucess to tell failures
		// apart.
		if (result.isIfSucess()) {
			result.setIfSucess(true);
			listener.onSuccess(result);
		} else {
			result.setIfSucess(false);
			listener.onSuccess(result);
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Left empty, so a cancelled task never notifies the listener.
	 */
	@Override
	protected void onCancelled() {
	}

}
