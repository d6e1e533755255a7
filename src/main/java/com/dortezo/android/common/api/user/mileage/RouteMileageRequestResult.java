/*
 * Parses the JSON reply to a route mileage query into a success flag, a message and two integer
 * totals, the route count and the mileage. On retcode successCode, the values come from return.val
 * and the return.routes object. Otherwise the message is looked up in ResultCodeUtil, then
 * UserCodeUtil, then return.val. Any JSON error clears the flag and replaces the message with
 * parse-error text.
 */
package com.dortezo.android.common.api.user.mileage;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteMileageRequestResult
{
  public static final String PARSE_ERROR = "解析数据出错";
  public static final String successCode = "1001";
  private String resultMsg;
  private int route_num;
  private int route_mileage;
  private boolean ifSucess;

  public void parseUser(String jsonString, Context context)
  {
    try {
      JSONObject jo = new JSONObject(jsonString);

      if ("1001".equals(jo.getString("retcode")))
      {
        JSONObject uO = jo.getJSONObject("return");

        // The flag and message are set before routes is read. A reply lacking routes or one of its
        // keys therefore still ends with ifSucess false via the catch, and route_num and
        // route_mileage keep their earlier values.
        this.ifSucess = true;
        this.resultMsg = uO.getString("val");
        JSONObject toArr = uO.getJSONObject("routes");
        // getInt also accepts a numeric string, so "12" gives 12; a non-numeric value throws.
        this.route_num = toArr.getInt("route_num");
        this.route_mileage = toArr.getInt("route_mileage");
      }
      else
      {
        String resultMsg2 = ResultCodeUtil.getResultMsg(jo.getString("retcode"));
        if (resultMsg2 == null) {
          resultMsg2 = UserCodeUtil.getResultMsg(jo.getString("retcode"));
        }
        // return.val is used only when neither table knows the code; if it is missing too, the
        // catch block supplies the message.
        if (resultMsg2 == null) {
          JSONObject uO = jo.getJSONObject("return");
          resultMsg2 = uO.getString("val");
        }
        this.resultMsg = resultMsg2;
        this.ifSucess = false;
      }
    } catch (JSONException e) {
      this.ifSucess = false;
      this.resultMsg = ("解析数据出错" + e.getMessage().toString());
      e.printStackTrace();
    }
  }

  public String getResultMsg()
  {
    return this.resultMsg;
  }

  public void setResultMsg(String resultMsg)
  {
    this.resultMsg = resultMsg;
  }

  public boolean isIfSucess()
  {
    return this.ifSucess;
  }

  public void setIfSucess(boolean ifSucess)
  {
    this.ifSucess = ifSucess;
  }

  public int getRoute_num()
  {
    return this.route_num;
  }

  public void setRoute_num(int route_num)
  {
    this.route_num = route_num;
  }

  public int getRoute_mileage()
  {
    return this.route_mileage;
  }

  public void setRoute_mileage(int route_mileage)
  {
    this.route_mileage = route_mileage;
  }
}
