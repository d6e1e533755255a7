/*
 * Parses a car-style JSON response into CarBrand entries, using the brand model to hold styles. On
 * retcode 1001 it takes return.val as the message and maps each element of return.styles to a
 * CarBrand. For other codes the message comes only from ResultCodeUtil or UserCodeUtil, so a code
 * neither knows leaves resultMsg null. Callers read the entries through getCbs.
 */
package com.dortezo.android.common.api.user.car;

import android.content.Context;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.api.model.CarBrand;
import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadCarStyleRequestResult {
	private String resultMsg;
	public static final String PARSE_ERROR = "解析数据出错";
	public static final String successCode = "1001";
	private ArrayList<CarBrand> cbs = null;
	private boolean ifSucess;

	public void parseUser(String result, Context context) {
		try {
			JSONObject json = new JSONObject(result);
			if (successCode.equals(json.getString("retcode"))) {
				JSONObject returnJson = json.getJSONObject("return");
				ifSucess = true;
				resultMsg = returnJson.getString("val");
				// A missing styles key throws into the catch. An empty array leaves cbs null.
				JSONArray arr = returnJson.getJSONArray("styles");
				if (arr != null && arr.length() > 0) {
					// The base path from getModuleApi(5) is fetched once per parse, and only when
					// styles is non-empty. Each icon is that base joined to img with a slash, for
					// example base plus "/a.png".
					String imgPath = RootApi.getInstance(context)
							.getModuleApi(5);
					cbs = new ArrayList<CarBrand>();
					for (int i = 0; i < arr.length(); i++) {
						CarBrand cb = new CarBrand();
						cb.setId(arr.getJSONObject(i).getString("id"));
						// The style's brand_id is stored in CarBrand's char_idx field, so readers
						// get the brand id through getChar_idx.
						cb.setChar_idx(arr.getJSONObject(i)
								.getString("brand_id"));
						cb.setName(arr.getJSONObject(i).getString("name"));
						cb.setIcon(imgPath + "/"
								+ arr.getJSONObject(i).getString("img"));
						cbs.add(cb);
					}

				}
			} else {
				String msg = ResultCodeUtil
						.getResultMsg(json.getString("retcode"));
				if (msg == null) {
					msg = UserCodeUtil.getResultMsg(json.getString("retcode"));
				}
				resultMsg = msg;
				ifSucess = false;
			}

		} catch (JSONException e) {
			// This resets the flag that was set to true above. cbs keeps any styles added before
			// the element that failed.
			ifSucess = false;
			resultMsg = PARSE_ERROR + e.getMessage().toString();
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

	public ArrayList<CarBrand> getCbs() {
		return cbs;
	}

	public void setCbs(ArrayList<CarBrand> cbs) {
		this.cbs = cbs;
	}

}
