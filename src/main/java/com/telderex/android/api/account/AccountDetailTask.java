/*
 * Fetches a page of the user's account detail by HTTP GET in a background task and turns the JSON
 * reply into an AccountDetail that carries its trade list. doInBackground first calls createUrl,
 * which stores the address in the url field, then checks the network, sends the GET request and
 * maps the reply state and retcode into a TaskResult. Amount fields arrive as integer strings;
 * each is divided by 100 with integer division and stored back as a string, and an empty amount
 * becomes "0". Every failure path sets success to false and a message instead of throwing out of
 * the task.
 */
package com.telderex.android.api.account;

import android.content.Context;
import android.text.TextUtils;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.AccountDetail;
import com.dortezo.android.common.api.model.Trade;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细任务
 */
public class AccountDetailTask extends BlockingUiAsyncTask<HashMap<String, String>, AccountDetail> {
    public static final String NET_CLOSED = "网络未开启";
    public static final String UNKNOW_ERROR = "未知错误";
    public static final String findUserTag = "api.php";

    /**
     * Set by createUrl and read by doInBackground, so createUrl must run before the request is
     * sent.
     */
    private String url;

    public AccountDetailTask(Context context,OnTaskCompleteListener<AccountDetail> listener) {
        super(context,listener);
    }

    /**
     * 创建账户明细地址
     * @param param
     */
    public void createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        // Both "offset" and "num" must be present in the map, because toString is called on each
        // lookup. With offset 0 and num 20, the address ends in "/pay/account/?offset=0&num=20".
        temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/pay/account/").append("?offset=").append(param.get("offset").toString())
                .append("&num=").append(param.get("num").toString());
        url = temp.toString();
    }

    @Override
    protected TaskResult<AccountDetail> doInBackground(HashMap<String, String>... params) {
        TaskResult<AccountDetail> result = new TaskResult<AccountDetail>();
        // Only the first parameter map is used; any further maps passed to execute are ignored.
        createUrl(params[0]);
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(url, context);
            // State -1 and any state other than 1 give the same network error message; only state
            // 1 goes on to parse the body.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject resultJSON = new JSONObject(hr.getResult());
                        if ("1001".equals(resultJSON.getString("retcode"))) {
                            JSONObject returnJSON = resultJSON.getJSONObject("return");
                            AccountDetail account = new AccountDetail();
                            JSONObject accountJSON = returnJSON.getJSONObject("account");

                            String remain = accountJSON.getString("remain");
                            // Integer division truncates, so a remain of "1999" becomes "19" and
                            // "50" becomes "0". The same conversion is applied to in, out, spend
                            // and each trade price.
                            account.remain = TextUtils.isEmpty(remain) ? "0" : String.valueOf(Integer.parseInt(remain)/100);
                            account.userName = accountJSON.getString("user_name");
                            account.alipayAccount = accountJSON.getString("account");

                            String in = accountJSON.getString("in");
                            account.in = TextUtils.isEmpty(in) ? "0" : String.valueOf(Integer.parseInt(in)/100);
                            String out = accountJSON.getString("out");
                            account.out = TextUtils.isEmpty(out) ? "0" : String.valueOf(Integer.parseInt(out)/100);
                            //optString在字段缺失时返回""
                            String spend = accountJSON.optString("spend");
                            account.spend = TextUtils.isEmpty(spend) ? "0" : String.valueOf(Integer.parseInt(spend)/100);

                            //账户交易信息
                            ArrayList<Trade> trades = new ArrayList<Trade>();
                            // getJSONArray throws JSONException when "trades" is absent, which
                            // sends the whole reply to the catch block below. An empty array
                            // leaves account.trades as an empty list.
                            JSONArray tradeArr = accountJSON.getJSONArray("trades");
                            if(tradeArr != null && tradeArr.length() > 0){
                                for(int m = 0; m < tradeArr.length(); m ++){
                                    JSONObject tradeJSON = tradeArr.getJSONObject(m);
                                    Trade trade = new Trade();
                                    trade.title = tradeJSON.getString("title");
                                    trade.subTitle = tradeJSON.getString("sub_title");
                                    trade.type = tradeJSON.getString("type");
                                    trade.tradeDate = tradeJSON.getString("trade_date");
                                    String price = tradeJSON.getString("price");
                                    trade.price = TextUtils.isEmpty(price) ? "0" : String.valueOf(Integer.parseInt(price)/100);
                                    trades.add(trade);
                                }
                            }
                            account.trades = trades;

                            result.setSuccess(true);
                            result.setResult(account);
                        }else{
                            // Any retcode other than "1001" is parsed as an integer and mapped to
                            // a user message by ActionFeedbackUtils.
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(resultJSON.getString("retcode"))));
                            result.setSuccess(false);
                        }
                    } catch (JSONException e) {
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
