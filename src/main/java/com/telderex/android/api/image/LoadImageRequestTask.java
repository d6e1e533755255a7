/*
 * Downloads an image on a background thread and reports the outcome to a LoadImageRequestListener.
 * The single parameter map carries url, an optional path, cache and imageView. Without a path the
 * download is kept in the result as a stream; with a path it is written to that file. The result
 * also carries the cache flag, the target view and the url so the listener can place the image.
 * onPostExecute chooses onSuccess or onFailed by the success flag.
 */
package com.telderex.android.api.image;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.calrilia.android.R;

import com.dortezo.android.common.api.image.request.LoadImageRequestListener;
import com.dortezo.android.common.api.image.request.LoadImageRequestResult;
import com.dortezo.android.common.normal.HTTPHelper;

import java.util.Map;

public class LoadImageRequestTask extends AsyncTask<Map<String,Object>, Void, LoadImageRequestResult> {	
	/**
	 * 网络未打开
	 */
	public static final String NET_CLOSED="网络未开启";
	/**
	 * 未知错误
	 */
	public static final String UNKNOW_ERROR="未知错误";
	
	public static final String findUserTag="api.php";
	
	private String url;

	private Context context;
	
	private LoadImageRequestListener listener;
	
	public LoadImageRequestTask(Context context,LoadImageRequestListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	protected LoadImageRequestResult doInBackground(Map<String,Object>... params) {//url ,path,cache,imageView
		LoadImageRequestResult result = new LoadImageRequestResult();
		
		boolean downSuccess = false;
		
		if (HTTPHelper.checkNetWorkStatus(context)) {	
			try {
				// With no path, downSuccess becomes true as soon as downLoadFile returns a stream.
				// With a path, downSuccess is the boolean the file download returns.
				if(params[0].get("path") == null){//不需要缓存
					result.setInStream(HTTPHelper.downLoadFile(params[0].get("url").toString()));
					downSuccess = true;
				}else{//需要缓存
					downSuccess = HTTPHelper.downLoadFile(params[0].get("url").toString(), 
															params[0].get("path").toString());
					result.setFilePath(params[0].get("path").toString());
				}
				result.setCache(Boolean.parseBoolean(params[0].get("cache").toString()));
				result.setImageView((ImageView)params[0].get("imageView"));
				result.setUrl(params[0].get("url").toString());
							
			} catch (Exception e) {
				// An exception, such as a null url or cache entry, is only printed. Success then
				// depends on downSuccess, which stays false if the exception came before the
				// download finished.
				e.printStackTrace();
			}
			result.setIfSucess(downSuccess);
		}else{
			result.setIfSucess(false);
			result.setResultMsg(context.getResources().getString(R.string.net_is_close));
		}
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(LoadImageRequestResult result) {
		if(result.isIfSucess()){
			listener.onSuccess(result);
		}else{
			listener.onFailed(result);
		}
	}

	@Override
	protected void onCancelled() {
		
	}
}
