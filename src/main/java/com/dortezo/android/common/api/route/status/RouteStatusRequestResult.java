/*
 * Holds the outcome of a route status request: parseUser fills it from a JSON response string, and
 * the getters expose the message, success flag, assess value, status, role and apply_id. The
 * listener interface in this package passes an instance to both onSuccess and onFailed. The
 * Context argument of parseUser is never read, and the setters let a caller build or change a
 * result without parsing.
 */
package com.dortezo.android.common.api.route.status;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行状态请求返回值
 *
 *
 */
public class RouteStatusRequestResult {
    private String resultMsg;
    private boolean ifSucess;

    private int assess;
    private String status;

    /**
     * Compared by equals with the retcode text, so any other value, such as "1002", takes the
     * failure branch.
     */
    public static final String successCode = "1001";//请求成功

    public static final String PARSE_ERROR = "解析数据出错";

    /**
     * Parses a route status response. Only retcode "1001" counts as success; then val, assess and
     * the status, role and apply_id of the nested status object are read. A JSONException sets
     * resultMsg to PARSE_ERROR plus the message and ifSucess to false, and fields already
     * assigned keep their values.
     */
    public void parseUser(String response, Context context) {
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.getString("retcode");
            if (successCode.equals(code)) {// 请求成功
                JSONObject uO = obj.getJSONObject("return");
                this.ifSucess = true;
                this.resultMsg = uO.getString("val");
                this.assess=uO.getInt("assess");
                // The status, role and apply_id values all come from the nested status object. If
                // a key there is missing, ifSucess has already been set to true, and the catch
                // resets it to false.
                status = uO.getJSONObject("status").getString("status");
                this.role = uO.getJSONObject("status").getString("role");
                this.apply_id=uO.getJSONObject("status").getString("apply_id");
            } else {
                // The message comes from ResultCodeUtil, then UserCodeUtil, then the server's own
                // return.val text. Each later source is used only when the earlier one returned
                // null.
                String msg = ResultCodeUtil.getResultMsg(obj.getString("retcode"));
                if (msg == null) {
                    // UserCodeUtil parses the retcode with Integer.parseInt, so a non-numeric
                    // retcode throws NumberFormatException, which the JSONException catch below
                    // does not handle.
                    msg = UserCodeUtil.getResultMsg(obj.getString("retcode"));
                }
                if (msg == null) {
                    msg = obj.getJSONObject("return").getString("val");
                }
                this.resultMsg = msg;
                this.ifSucess = false;
            }
        } catch (JSONException e) {
            this.resultMsg = PARSE_ERROR + e.getMessage().toString();
            this.ifSucess = false;
            e.printStackTrace();
        }
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
    /**
     * Written only by the success branch of parseUser or by the setters below.
     */
    private String role;
    private String apply_id;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
    public String getApply_id() {
        return apply_id;
    }

    public void setApply_id(String apply_id) {
        this.apply_id = apply_id;
    }

    public int getAssess() {
        return assess;
    }

    public void setAssess(int assess) {
        this.assess = assess;
    }
}
