/*
 * Sends a GET to "/v3/del_seat/" plus the "route_id" parameter under module API 3, inside
 * BlockingUiAsyncTask's background step. It reports the outcome as a TaskResult<String> holding a
 * success flag and a message. The flow matches seat addition: connectivity check, state switch,
 * then retcode check. Only the path and message texts differ.
 */
package com.telderex.android.api.user.seat;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteEmptySeatAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, String> {

    public DeleteEmptySeatAsyncTask(Context context, OnTaskCompleteListener<String> listener) {
        super(context, listener);
    }

    /**
     * The route id is appended to the path as is, so a "route_id" of 42 yields
     * ".../v3/del_seat/42". A missing key throws a NullPointerException from toString.
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/v3/del_seat/").append(param.get("route_id").toString());
        return temp.toString();
    }


    @Override
    protected TaskResult<String> doInBackground(HashMap<String, String>... params) {
        TaskResult<String> result = new TaskResult<String>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);
            // Only state 1 carries a body worth parsing. State -1 and any unexpected state both
            // become the same network-error failure.
            switch (hr.getState()) {
                case -1:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
                case 1:
                    try {
                        JSONObject o = new JSONObject(hr.getResult());
                        // Success requires the retcode string to equal "1001" exactly. A numeric
                        // 1001 in the JSON still matches, because getString converts it.
                        if ("1001".equals(o.getString("retcode"))) {
                            result.setSuccess(true);
                            result.setMessage("删除成功");
                        } else {
                            result.setSuccess(false);
                            result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                        }
                    } catch (JSONException e) {
                        result.setSuccess(false);
                        result.setMessage("删除失败");
                    } catch (Exception e) {
                        result.setSuccess(false);
                        result.setMessage("网络异常");
                    }
                    break;
                default:
                    result.setMessage("网络异常");
                    result.setSuccess(false);
                    break;
            }
        } else {
            // When offline, no request is made and the message comes from the net_is_close
            // resource.
            result.setSuccess(false);
            result.setMessage(context.getResources().getString(R.string.net_is_close));
        }

        return result;
    }

}
