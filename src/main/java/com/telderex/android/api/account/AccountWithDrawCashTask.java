/*
 * Submits a cash withdrawal request by HTTP POST in a background task and turns the server reply
 * into a TaskResult that carries a message. doInBackground calls createUrl to put the fixed
 * withdrawal address in the url field, checks the network, and posts the first parameter map as
 * the form data. Reply state 1 is parsed as JSON: retcode "1001" means success with a confirmation
 * message, and other codes go through ActionFeedbackUtils. Every other outcome is a failure with a
 * message.
 */
package com.telderex.android.api.account;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountWithDrawCashTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {
    public static final String NET_CLOSED = "网络未开启";
    public static final String UNKNOW_ERROR = "未知错误";
    public static final String findUserTag = "api.php";

    /**
     * Filled in by createUrl just before the POST and read only by doInBackground.
     */
    private String url;

    public AccountWithDrawCashTask(Context context,OnTaskCompleteListener<String> listener) {
        super(context,listener);
    }

    /**
     * 创建提现地址
     *
     * @param param
     */
    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/pay/money/");
        url = temp.toString();
    }

    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // Only params[0] is sent, and the withdrawal fields come entirely from this map, since
            // createUrl ignores its argument.
            HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
            // State -1 and any state except 1 give the same network error outcome.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        if ("1001".equals(o.getString("retcode"))) {
                            result.setMessage("提现成功");
                            result.setSuccess(true);
                        } else {
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (Exception e) {
                        result.setMessage("网络异常");
                        result.setSuccess(false);
                        DortezoLog.logE(e,this);
                    }
                    break;
                default:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
            }

        } else {
            result.setSuccess(false);
            result.setMessage(context.getResources().getString(
                    R.string.net_is_close));
        }
        return result;
    }

}
