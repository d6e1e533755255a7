/*
 * Loads one page of common notices from the server and turns each JSON entry into a Notice model.
 * createUrl puts offset and num into the query string. doInBackground checks connectivity, issues
 * a GET, and on state 1 with retcode 1001 parses the notice array into a TaskResult holding an
 * ArrayList<Notice>. Entries of types 1, 2 and 5, and type 4 with msg_type 1, become OrdersNotice
 * objects with route details. Other type 4 entries become NormalNotice, and any other type is
 * skipped.
 */
package com.telderex.android.api.user.notice;

import android.content.Context;

import cn.calrilia.android.R;

import com.telderex.android.normal.BlockingUiAsyncTask;
import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.NormalNotice;
import com.dortezo.android.common.api.model.Notice;
import com.dortezo.android.common.api.model.OrdersNotice;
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
 * 获取通用通知列表
 */
public class GetNoticeAsyncTask extends
		BlockingUiAsyncTask<HashMap<String, String>, ArrayList<Notice>> {

	public GetNoticeAsyncTask(Context context,
			OnTaskCompleteListener<ArrayList<Notice>> listener) {
		super(context, listener);
	}

	/**
	 * Both offset and num must be in the map, because a missing key gives null and toString
	 * throws. Example: offset 0 and num 20 end the URL with ?offset=0&num=20.
	 */
	public String createUrl(Map<String, String> param) {
		StringBuffer temp = new StringBuffer();
		temp.append(RootApi.getInstance(context).getModuleApi(3))
				.append("/v3/notice/common-notice?offset=")
				.append(param.get("offset").toString())
				.append("&num=").append(param.get("num").toString());
		return temp.toString();
	}
	
	@Override
	protected TaskResult<ArrayList<Notice>> doInBackground(
			HashMap<String, String>... params) {
		TaskResult<ArrayList<Notice>> result = new TaskResult<ArrayList<Notice>>();
		if (HTTPHelper.checkNetWorkStatus(context)) {
			// The URL is built only after connectivity is confirmed, so params[0] is read only
			// when a request will actually be sent.
			String url = createUrl(params[0]);
			HttpResult hr = HTTPHelper.executeHttpGet(url, context);
			switch (hr.getState()) {
			case 1:
				try {
					JSONObject o = new JSONObject(hr.getResult());
					// Only retcode 1001 counts as success. Any other code is parsed as an integer
					// and mapped to a message by ActionFeedbackUtils.
					if ("1001".equals(o.getString("retcode"))) {
						JSONObject uO = o.getJSONObject("return");
						// Success is set before the array is read. If a later lookup throws
						// JSONException, the catch block turns the result back into a failure.
						result.setSuccess(true);
						JSONArray ntArr= uO.getJSONArray("notice");
						ArrayList<Notice> notices = new ArrayList<Notice>();
						if(ntArr!=null){
							// For an empty array setResult is never called, so a successful result
							// carries no list.
							if (ntArr.length() > 0) {
								for (int i = 0; i < ntArr.length(); i++) {
									JSONObject no = ntArr.getJSONObject(i);
									// Example: type 4 with msg_type 1 takes this branch, type 4
									// with msg_type 2 falls to the NormalNotice branch, and type 3
									// matches neither and is skipped.
									if (no.getString("type").equals("1")
											|| no.getString("type").equals("2")
											|| no.getString("type").equals("5")
											|| (no.getString("type").equals("4") && no
													.getString("msg_type")
													.equals("1"))) {
										// Fields read with plain getString are required: content,
										// status, create_time, msg_id, send_user_name, profile_img
										// and the route object with its five fields. Fields
										// guarded by has() fall back to an empty string or a fixed
										// title. route_id falls back to the entry's id.
										Notice nc = new OrdersNotice();
										nc.setType(no.getString("type"));
										nc.setFrom_uid(no.getString("from_uid"));
										((OrdersNotice) nc).setApply_id(no.has("apply_id")?no
												.getString("apply_id"):"");
										nc.setMsg_type(no.has("msg_type")?no
												.getString("msg_type"):"");
										// identity is set only when a user_auth object exists;
										// otherwise the model keeps its default.
										if (no.has("user_auth")) {
											((OrdersNotice) nc).setIdentity(no
													.getJSONObject("user_auth")
													.getInt("identity"));
										}
										((OrdersNotice) nc).setTitle(no
												.has("title")?no.getString("title"):"无Title");
										((OrdersNotice) nc).setContent(no
												.getString("content"));
										((OrdersNotice) nc).setRoute_id(
														no.has("route_id")?no
														.getString("route_id"):no.getString("id"));

										((OrdersNotice) nc).setStatus(no
												.getString("status"));
										((OrdersNotice) nc).setCreate_time(no
												.getString("create_time"));
										((OrdersNotice) nc).setMsg_id(no
												.getString("msg_id"));
										((OrdersNotice) nc).setSend_user_name(no
												.getString("send_user_name"));
										((OrdersNotice) nc).setUserHeaader(no
												.getString("profile_img"));
										((OrdersNotice) nc).setRemark(no.has("remark")?
												no.getString("remark"):"");
										((OrdersNotice) nc).setStart_name(no.getJSONObject("route").getString("start_name"));
										((OrdersNotice) nc).setEnd_name(no.getJSONObject("route").getString("end_name"));
										((OrdersNotice) nc).setStart_time(no.getJSONObject("route").getString("start_time"));
										((OrdersNotice) nc).setLong_flag(no.getJSONObject("route").getString("long_flag"));
										((OrdersNotice) nc).setRoute_category(no.getJSONObject("route").getString("route_category"));
										// A weekly schedule is read only when the route's
										// long_flag is 1. All seven day keys must then exist in
										// route_schedule, or getString throws and the whole page
										// fails.
										if(no.getJSONObject("route").getString("long_flag").equals("1")){
											JSONObject schObj = no.getJSONObject("route").getJSONObject("route_schedule");
											HashMap<String, String> schMap = new HashMap<String, String>();
											schMap.put("wed", schObj.getString("wed"));
											schMap.put("tues", schObj.getString("tues"));
											schMap.put("mon", schObj.getString("mon"));
											schMap.put("sat", schObj.getString("sat"));
											schMap.put("sun", schObj.getString("sun"));
											schMap.put("thur", schObj.getString("thur"));
											schMap.put("fri", schObj.getString("fri"));
											((OrdersNotice) nc).setRoute_schedule(schMap);
										}
										notices.add(nc);
									} else if (no.getString("type")
											.equals("4")) {
										// Plain type 4 entries require msg_type, content, status,
										// create_time and msg_id. Sender name, avatar and remark
										// default to empty strings.
										Notice nc = new NormalNotice();
										nc.setType(no.getString("type"));
										nc.setMsg_type(no.getString("msg_type"));
										nc.setFrom_uid(no.getString("from_uid"));
										((NormalNotice) nc).setTitle(no.has("title")?
												no.getString("title"):"无Title");
										((NormalNotice) nc).setContent(no
												.getString("content"));
										((NormalNotice) nc).setStatus(no
												.getString("status"));
										((NormalNotice) nc).setCreate_time(no
												.getString("create_time"));
										((NormalNotice) nc).setMsg_id(no
												.getString("msg_id"));
										((NormalNotice) nc)
												.setSend_user_name(no.has("send_user_name")?no.getString("send_user_name"):"");
										((NormalNotice) nc).setUserHeader(no.has("profile_img")?no
												.getString("profile_img"):"");
										((NormalNotice) nc).setRemark(no.has("remark")?no
												.getString("remark"):"");
										notices.add(nc);
									}
								}
								
								result.setResult(notices);
							}
						}
					}else{
						result.setMessage(ActionFeedbackUtils.getFeedback(Integer.parseInt(o.getString("retcode"))));
						result.setSuccess(false);
					}
				} catch (JSONException e) {
					// Malformed JSON or any missing required field lands here. The whole page is
					// dropped, including notices already parsed, because setResult is never
					// reached.
					result.setMessage("网络异常");
					result.setSuccess(false);
				}
				break;
			// State -1 and the default case give the same failure message.
			case -1:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			default:
				result.setMessage("网络异常");
				result.setSuccess(false);
				break;
			}
		} else {
			// With the network off no request is made, and the message comes from the net_is_close
			// string resource.
			result.setMessage(context.getResources().getString(
					R.string.net_is_close));
			result.setSuccess(false);
		}
		return result;
	}

}
