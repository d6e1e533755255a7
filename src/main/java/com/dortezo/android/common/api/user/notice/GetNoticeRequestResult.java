/*
 * Parses the JSON reply to a notice query into a success flag, a message and a list of Notice
 * objects built from the return.notice array. Each array item becomes a subtype chosen by its type
 * field: OrdersNotice for "2", and CarpoolNotice for "1" and "4". Shared fields are then set on
 * that same instance. A new list is made only on the success path, so after any other reply
 * getNotices returns the previous list, which is null on a fresh object. Error text follows the
 * order ResultCodeUtil, then UserCodeUtil, then return.val.
 */
package com.dortezo.android.common.api.user.notice;

import android.content.Context;

import com.dortezo.android.common.api.model.CarpoolNotice;
import com.dortezo.android.common.api.model.Notice;
import com.dortezo.android.common.api.model.OrdersNotice;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeRequestResult
{
  public static final String PARSE_ERROR = "解析数据出错";
  public static final String successCode = "1001";
  private String resultMsg;
  private boolean ifSucess;
  private ArrayList<Notice> notices;

  public void parseUser(String jsonString, Context context)
  {
    try {
      JSONObject jo = new JSONObject(jsonString);

      if ("1001".equals(jo.getString("retcode")))
      {
        JSONObject uO = jo.getJSONObject("return");

        this.ifSucess = true;
        this.resultMsg = uO.getString("val");
        // notice must hold an array; a missing key throws before the list is created, so notices
        // keeps its old value.
        JSONArray ntArr = uO.getJSONArray("notice");

        // An empty notice array leaves an empty, non-null list.
        this.notices = new ArrayList<Notice>();
        if ((ntArr != null) && (ntArr.length() > 0)) {
          for (int i = 0; i < ntArr.length(); i++) {
            // Every key read for an item is required; one missing key ends the loop at that item,
            // leaving only the earlier items in the list.
            JSONObject no = ntArr.getJSONObject(i);
            Notice nc;

            // Type "2" fills order fields from the item itself and vehicle details from its nested
            // car object.
            if (no.getString("type").equals("2"))
            {
              Notice n = new OrdersNotice();
              ((OrdersNotice)n).setRoute_id(no.getString("route_id"));
              ((OrdersNotice)n).setCar_id(no.getString("car_id"));
              ((OrdersNotice)n).setPrice(no.getString("price"));
              ((OrdersNotice)n).setEnd_time(no.getString("end_time"));
              ((OrdersNotice)n).setCreate_time(no.getString("create_time"));
              ((OrdersNotice)n).setSend_user_name(no.getString("send_user_name"));
              ((OrdersNotice)n).setRoute_name(no.getString("route_name"));
              ((OrdersNotice)n).setCar(no.getString("car"));
              ((OrdersNotice)n).setApply_id(no.getString("apply_id"));
              // The nested car object supplies image, age, displacement and gear. brand and
              // car_type are joined with no separator, so "X" and "Y" give "XY". Price and time
              // come from the item, not from car.
              JSONObject carO = no.getJSONObject("car");
              ((OrdersNotice)n).setCarHeader(carO.getString("car_type_img"));
              ((OrdersNotice)n).setCarBrand(carO.getString("brand") + carO.getString("car_type"));
              ((OrdersNotice)n).setCarAge(carO.getString("buy_date"));
              ((OrdersNotice)n).setCarPailiang(carO.getString("displacement"));
              ((OrdersNotice)n).setCarDangwei(carO.getString("gear"));
              ((OrdersNotice)n).setCarPrice(no.getString("price"));
              ((OrdersNotice)n).setCarTime(no.getString("end_time"));
              nc = n;
              this.notices.add(nc);
            }
            else if (no.getString("type").equals("1")) {
              // Type "1" carries route_id and apply_id in addition to create time, sender and
              // route name.
              nc = new CarpoolNotice();
              ((CarpoolNotice)nc).setRoute_id(no.getString("route_id"));
              ((CarpoolNotice)nc).setCreate_time(no.getString("create_time"));
              ((CarpoolNotice)nc).setSend_user_name(no.getString("send_user_name"));
              ((CarpoolNotice)nc).setRoute_name(no.getString("route_name"));
              ((CarpoolNotice)nc).setApply_id(no.getString("apply_id"));
              this.notices.add(nc);
            } else if (no.getString("type").equals("4")) {
              // Type "4" sets only create time, sender and route name; route_id and apply_id are
              // not read.
              nc = new CarpoolNotice();
              ((CarpoolNotice)nc).setCreate_time(no.getString("create_time"));
              ((CarpoolNotice)nc).setSend_user_name(no.getString("send_user_name"));
              ((CarpoolNotice)nc).setRoute_name(no.getString("route_name"));
              this.notices.add(nc);
            } else {
              // Any other type value gets a plain Notice that is not added, so such items are left
              // out of the list, yet the common keys below are still read and must be present.
              nc = new Notice();
            }

            // Common fields; set after adding since the list holds the same instance
            nc.setType(no.getString("type"));
            nc.setFrom_uid(no.getString("from_uid"));
            nc.setContent(no.getString("content"));
            nc.setStatus(no.getString("status"));
            nc.setMsg_id(no.getString("msg_id"));
            nc.setHeaderUrl(no.getString("profile_img"));
          }
        }
      }
      else
      {
        // Non-success reply: notices is left untouched, and each later lookup runs only when the
        // earlier one returned null.
        String resultMsg2 = ResultCodeUtil.getResultMsg(jo.getString("retcode"));
        if (resultMsg2 == null) {
          resultMsg2 = UserCodeUtil.getResultMsg(jo.getString("retcode"));
        }
        if (resultMsg2 == null) {
          JSONObject uO = jo.getJSONObject("return");
          resultMsg2 = uO.getString("val");
        }
        this.resultMsg = resultMsg2;
        this.ifSucess = false;
      }
    } catch (JSONException e) {
      // notices keep whatever was set before the failing step.
      this.ifSucess = false;
      // The message reuses PARSE_ERROR's text plus the exception detail.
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

  public ArrayList<Notice> getNotices()
  {
    return this.notices;
  }

  public void setNotices(ArrayList<Notice> notices)
  {
    this.notices = notices;
  }
}
