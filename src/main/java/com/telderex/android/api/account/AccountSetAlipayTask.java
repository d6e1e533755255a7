/*
 * Posts the user's Alipay account settings in a background task and reports whether the server
 * accepted them. createUrl stores a fixed address in the url field, and doInBackground posts the
 * first parameter map to it as the request body. A retcode of "1001" gives success with a
 * confirmation message. Other retcodes are mapped to messages by ActionFeedbackUtils, and network
 * or parsing failures give a network error message.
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

public class AccountSetAlipayTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {
    public static final String NET_CLOSED = "网络未开启";
    public static final String UNKNOW_ERROR = "未知错误";
    public static final String findUserTag = "api.php";

    /**
     * Written by createUrl and read right afterwards in doInBackground.
     */
    private String url;

    public AccountSetAlipayTask(Context context,OnTaskCompleteListener<String> listener) {
        super(context,listener);
    }

    /**
     * 创建设置支付宝账号地址
     *
     * @param param
     */
    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/pay/alipay-account/");
        url = temp.toString();
    }

    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            // The first parameter map is sent as the POST data, so the account fields come only
            // from it; the map plays no part in building the address.
            HttpResult hr = HTTPHelper.executeHttpPost(url, context, params[0]);
            // States -1 and anything other than 1 lead to the same failure message.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        if ("1001".equals(o.getString("retcode"))) {
                            result.setMessage("您的支付宝账号已经设置成功");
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
