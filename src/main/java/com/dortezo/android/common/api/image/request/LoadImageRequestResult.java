/*
 * Carries the outcome of an image load. It holds the target ImageView, the source url, a cache
 * flag, a file path and an InputStream, all set and read through accessors. parseUser only sets
 * ifSucess and resultMsg from a JSON reply. A success reply yields a fixed message instead of
 * return.val, and a failure reply uses the same lookup order as the chat results.
 */
package com.dortezo.android.common.api.image.request;

import android.content.Context;
import android.widget.ImageView;

import com.dortezo.android.common.api.user.UserCodeUtil;
import com.dortezo.android.common.normal.ResultCodeUtil;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadImageRequestResult {

	private ImageView imageView;
	private boolean ifSucess;
	private String resultMsg;
	private String url;
	
	private boolean cache;
	private String filePath;
	private InputStream inStream;

	public static final String PARSE_ERROR="解析数据出错";
	
	public static final String successCode="1001";
	
	/**
	 * context is not used; the fields for the image, url, cache flag, file and stream are never
	 * set by this method.
	 */
	public void parseUser(String result,Context context){
		try {
			JSONObject o=new JSONObject(result);
			if(successCode.equals(o.getString("retcode"))){
				// The value is discarded; the call only requires that a "return" object exist,
				// since a missing one throws and is handled as a parse error.
				o.getJSONObject("return");
				ifSucess=true;
				resultMsg="恭喜您，路线已生成";
			}else{
				// The message comes from ResultCodeUtil first, then UserCodeUtil, and finally the
				// reply's return.val if both lookups give null.
				String msg=ResultCodeUtil.getResultMsg(o.getString("retcode"));
				if(msg==null){
					msg=UserCodeUtil.getResultMsg(o.getString("retcode"));
				}
				if(msg==null){
					msg=o.getJSONObject("return").getString("val");
				}
				resultMsg=msg;
				ifSucess=false;
			}
		} catch (JSONException e) {
			resultMsg=PARSE_ERROR+e.getMessage().toString();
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public InputStream getInStream() {
		return inStream;
	}

	public void setInStream(InputStream inStream) {
		this.inStream = inStream;
	}

	public boolean isCache() {
		return cache;
	}

	public void setCache(boolean cache) {
		this.cache = cache;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
}
