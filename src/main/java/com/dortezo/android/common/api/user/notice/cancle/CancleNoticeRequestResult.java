/*
 * Parses the JSON reply to a notice-cancel request into a success flag and a message. On retcode
 * successCode the message is return.val. Otherwise it comes from ResultCodeUtil, then
 * UserCodeUtil, then return.val. parseUser does not fill role, status or apply_id; they are
 * reached only through their accessors.
 */
package com.dortezo.android.common.api.user.notice.cancle;

import android.content.Context;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CancleNoticeRequestResult
{
  public static final String PARSE_ERROR = "解析数据出错";
  public static final String successCode = "1001";
  private String resultMsg;
  private boolean ifSucess;
  private String role;
  private String status;
  private String apply_id;

  public void parseUser(String jsonString, Context context)
  {
    try
    {
      JSONObject jo = new JSONObject(jsonString);

      // A missing retcode throws straight to the catch block.
      if ("1001".equals(jo.getString("retcode")))
      {
        JSONObject uO = jo.getJSONObject("return");

        this.ifSucess = true;
        this.resultMsg = uO.getString("val");
      }
      else {
        String resultMsg2 = ResultCodeUtil.getResultMsg(jo.getString("retcode"));
        if (resultMsg2 == null) {
          resultMsg2 = UserCodeUtil.getResultMsg(jo.getString("retcode"));
        }
        // return.val is consulted only when neither lookup knows the code; if it is missing, the
        // catch block supplies the message.
        if (resultMsg2 == null) {
          JSONObject uO = jo.getJSONObject("return");
          resultMsg2 = uO.getString("val");
        }
        this.resultMsg = resultMsg2;
        this.ifSucess = false;
      }
    } catch (JSONException e) {
      // The catch sets only the message, to PARSE_ERROR's text plus the exception detail.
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

  public String getStatus()
  {
    return this.status;
  }

  public void setStatus(String status)
  {
    this.status = status;
  }

  public String getRole()
  {
    return this.role;
  }

  public void setRole(String role)
  {
    this.role = role;
  }

  public String getApply_id()
  {
    return this.apply_id;
  }

  public void setApply_id(String apply_id)
  {
    this.apply_id = apply_id;
  }
}
