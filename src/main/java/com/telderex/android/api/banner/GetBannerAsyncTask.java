/*
 * Loads the banner list by HTTP GET in a background task and converts the JSON reply into a list
 * of Banner objects. Unlike the account tasks, createUrl returns the address instead of storing
 * it, and the task checks only whether a reply body exists rather than switching on the reply
 * state. A retcode of "1001" marks success, and each entry of return.banner becomes one Banner
 * holding its img, type, url and out strings.
 */
package com.telderex.android.api.banner;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.Banner;
import com.dortezo.android.common.normal.ActionFeedbackUtils;
import com.dortezo.android.common.normal.HTTPHelper;
import com.dortezo.android.common.normal.HttpResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBannerAsyncTask extends BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Banner>> {

    public GetBannerAsyncTask(Context context, OnTaskCompleteListener<ArrayList<Banner>> listener) {
        super(context, listener);
    }

    /**
     * 获取banner地址
     *
     * @param param
     */
    public String createUrl(Map<String, String> param) {
        StringBuffer temp = new StringBuffer();
        temp.append(RootApi.getInstance(context).getModuleApi(3)).append("/v2/banner");
        String url = temp.toString();
        return url;
    }

    @Override
    protected TaskResult<ArrayList<Banner>> doInBackground(HashMap<String, String>... params) {
        TaskResult<ArrayList<Banner>> result = new TaskResult<ArrayList<Banner>>();
        if (HTTPHelper.checkNetWorkStatus(context)) {
            HttpResult hr = HTTPHelper.executeHttpGet(createUrl(params[0]), context);

            // When the reply body is null, neither success nor message is set here, so the
            // returned TaskResult keeps whatever values it was constructed with.
            if (hr.getResult() != null) {
                try {
                    JSONObject o = new JSONObject(hr.getResult());
                    if ("1001".equals(o.getString("retcode"))) {
                        // Success is set before the array is read, but a missing key later in the
                        // loop still sends control to the catch block, which overwrites it with
                        // false.
                        result.setSuccess(true);
                        JSONArray arr = o.getJSONObject("return").getJSONArray("banner");
                        // For an empty banner array the result stays successful but no list is
                        // set, so listeners must handle a successful result that has no data.
                        if (arr != null && arr.length() > 0) {
                            ArrayList<Banner> data = new ArrayList<Banner>();
                            for (int i = 0; i < arr.length(); i++) {
                                Banner banner = new Banner();
                                JSONObject oB = arr.getJSONObject(i);
                                banner.setImg(oB.getString("img"));
                                banner.setType(oB.getString("type"));
                                banner.setUrl(oB.getString("url"));
                                banner.setOut(oB.getString("out"));
                                data.add(banner);
                            }
                            result.setResult(data);
                        }
                    } else {
                        result.setSuccess(false);
                        result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
                    }
                } catch (Exception e) {
                    result.setSuccess(false);
                    result.setMessage("网络异常");
                }
            }
        } else {
            result.setSuccess(false);
            result.setMessage(context.getResources().getString(R.string.net_is_close));

        }
        return result;
    }

}
