/*
 * Holds the outcome of a ticket request. parseRoute reads a JSON response and, when its code is
 * "200", builds a Route whose id is the route field of the object stored under key "0". Any other
 * code or a parse error leaves route null, so callers can test getRoute() for null.
 */
package com.dortezo.android.common.api.route.ticket;

import com.dortezo.android.common.api.model.Route;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRequestResult {
    private String  resultMsg;

    private Route route;
    /**
     * parseRoute never writes this flag; it changes only through setIfSucess, so it stays false
     * unless a caller sets it.
     */
    private boolean ifSucess;

    public static final String successCode = "200";// 请求成功

    public static final String PARSE_ERROR = "解析数据出错";

    public void parseRoute(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            String code = obj.getString("code");
            if (successCode.equals(code)) {// 请求成功
                JSONObject uO = obj.getJSONObject("0");
                route = new Route();
                route.setId(uO.getString("route"));
            } else {
                // resultMsg is not touched here, so a non-200 code gives no message.
                route = null;
            }
        } catch (JSONException e) {
            route = null;
            this.resultMsg = PARSE_ERROR + e.getMessage().toString();
            e.printStackTrace();
        }
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public Route getRoute() {
        return route;
    }

    public void setUser(Route route) {
        this.route = route;
    }

    public boolean isIfSucess() {
        return ifSucess;
    }

    public void setIfSucess(boolean ifSucess) {
        this.ifSucess = ifSucess;
    }
}
