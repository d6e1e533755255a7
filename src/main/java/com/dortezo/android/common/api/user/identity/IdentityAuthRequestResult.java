/*
 * Parses the server's JSON reply to an identity-authentication submission into a success flag and
 * a user-facing message, which callers read through the getters. Success depends on retcode equal
 * to successCode. Any other code is turned into text by ResultCodeUtil, then UserCodeUtil, then
 * the reply's own return.val. Malformed JSON or a missing key lands in the catch block instead.
 */
package com.dortezo.android.common.api.user.identity;

import android.content.Context;

import com.dortezo.android.common.api.model.User;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityAuthRequestResult
{
  public static final String PARSE_ERROR = "解析数据出错";
  public static final String successCode = "1001";
  private String resultMsg;
  private User user;
  private boolean ifSucess;

  public void parseUser(String jsonString, Context context)
  {
    try {
      JSONObject jo = new JSONObject(jsonString);

      // Uses the same literal as successCode; a missing retcode throws and jumps to the catch
      // block.
      if ("1001".equals(jo.getString("retcode")))
      {
        // Only checks that the "return" object is present
        JSONObject uO = jo.getJSONObject("return");

        this.ifSucess = true;
        // Success text is a fixed local message; the server's val is not read on this path.
        this.resultMsg = "认证提交成功，请等待平台审核";
      }
      else
      {
        String resultMsg2 = ResultCodeUtil.getResultMsg(jo.getString("retcode"));
        if (resultMsg2 == null) {
          resultMsg2 = UserCodeUtil.getResultMsg(jo.getString("retcode"));
        }
        this.resultMsg = resultMsg2;
        // The reply's return.val is used only when neither lookup table knows the code; if it is
        // absent, the catch block sets the message.
        if (this.resultMsg == null)
        {
          JSONObject uO = jo.getJSONObject("return");
          this.resultMsg = uO.getString("val");
        }
        this.ifSucess = false;
      }
    } catch (JSONException e) {
      this.user = null;
      // The message is PARSE_ERROR's text followed by the exception detail, and user is cleared.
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

  public User getUser()
  {
    return this.user;
  }

  public void setUser(User user)
  {
    this.user = user;
  }

  public boolean isIfSucess()
  {
    return this.ifSucess;
  }

  public void setIfSucess(boolean ifSucess)
  {
    this.ifSucess = ifSucess;
  }
}
