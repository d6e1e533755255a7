/*
 * Holds the app's service endpoints and tokens, read from ConfigManager properties, and keeps one
 * shared instance. The constructor calls loadRootApi, which reads the tokens and key salt and
 * fills six per-service lists of ApiBean entries from JSON array properties. getModuleApi then
 * turns the first entry of the list chosen by a type constant into a base URL. Both methods hold
 * lock, so a lookup waits for a reload in progress to finish. The plain getters and setters do not
 * take the lock.
 */
package com.dortezo.android.common.api;

import android.content.Context;

import com.dortezo.android.common.api.model.ApiBean;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.ConfigManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootApi {
	
	/**
	 * Created by the first getInstance call, using that call's context; later calls reuse it.
	 */
	private static RootApi instance=null;
	private Context context;
	
	/**
	 * Filled by loadRootApi from config keys of the same names, all kept as strings.
	 */
	private String access_token;
	private String expires_in;
	private String refresh_token;
	
	//key散列因子
	private String keySolt;
	
	//信息智能图谱网关地址
	private String infomapPrefix;
	/**
	 * loadRootApi fills these lists in place; the prefix strings beside them are set only through
	 * their setters, never by loadRootApi.
	 */
	private ArrayList<ApiBean> infomapApis=new ArrayList<ApiBean>();
	
	//业务服务网关地址
	private String apiPrefix;
	private ArrayList<ApiBean> mainApis=new ArrayList<ApiBean>();
	
	//用户服务网关地址
	private String userPrefix;
	private ArrayList<ApiBean> userApis=new ArrayList<ApiBean>();
	
	//图片服务网关地址
	private String imagePrefix;
	private ArrayList<ApiBean> imageApis=new ArrayList<ApiBean>();
	
	//推送服务网关地址
	private ArrayList<ApiBean> pushApis=new ArrayList<ApiBean>();
	
	//即时通讯服务网关地址
	private ArrayList<ApiBean> wsApis=new ArrayList<ApiBean>();
	
	/**
	 * Type codes for getModuleApi; LOG_API is read from config directly rather than from a parsed
	 * list.
	 */
	public static final int LOG_API=1;
	public static final int INFOMAP_API=2;
	public static final int MAIN_API=3;
	public static final int USER_API=4;
	public static final int IMAGE_API=5;
	public static final int PUSH_API=6;
	public static final int WS_API=7;
	
	/**
	 * Guards loading and lookup so getModuleApi never reads a list while parseApi is clearing or
	 * refilling it.
	 */
	Object lock = new Object();
	
	private RootApi(Context context){
		this.context=context;
		loadRootApi();
	}
	
	/**
	 * Creation is not synchronized, and the context passed after the first call is not used.
	 */
	public static RootApi getInstance(Context context){
		if(instance==null){
			instance=new RootApi(context);
		}
		return instance;
	}
	
	public String getModuleApi(int type){
		synchronized(lock){
			StringBuffer url=new StringBuffer();
			switch(type){
				case INFOMAP_API:
					// Only index 0 is used; any further entries in the list are ignored here.
					if(infomapApis!=null&&infomapApis.size()>0)
						url.append(infomapApis.get(0).getProtocol()).append("://").append(infomapApis.get(0).getDomain()).append(":").append(infomapApis.get(0).getPort());
					break;
				case MAIN_API:
					if(mainApis!=null&&mainApis.size()>0)
						url.append(mainApis.get(0).getProtocol()).append("://").append(mainApis.get(0).getDomain()).append(":").append(mainApis.get(0).getPort());
					break;
				case USER_API:
					if(userApis!=null&&userApis.size()>0)
						url.append(userApis.get(0).getProtocol()).append("://").append(userApis.get(0).getDomain()).append(":").append(userApis.get(0).getPort());
					break;
				case IMAGE_API:
					if(imageApis!=null&&imageApis.size()>0)
						url.append(imageApis.get(0).getProtocol()).append("://").append(imageApis.get(0).getDomain()).append(":").append(imageApis.get(0).getPort());
					break;
				case PUSH_API:
					if(pushApis!=null&&pushApis.size()>0)
						url.append(pushApis.get(0).getProtocol()).append("://").append(pushApis.get(0).getDomain()).append(":").append(pushApis.get(0).getPort());
					break;
				case WS_API:
					if(wsApis!=null&&wsApis.size()>0)
						url.append(wsApis.get(0).getProtocol()).append("://").append(wsApis.get(0).getDomain()).append(":").append(wsApis.get(0).getPort());
					break;
				// The log endpoint is taken from config key log_api.
				case LOG_API:
					url.append(ConfigManager.getInstance(context).getProperty("log_api"));
					break;
				default:
					break;
			}
			return url.toString();
		}
	}
	
	/**
	 * Expects a JSON array of objects, each with string fields domain, port and protocol. An empty
	 * array leaves the list's old entries untouched. Malformed JSON or a missing key is logged and
	 * stops parsing; because the list was cleared first, it may be left holding only the entries
	 * read before the error.
	 */
	private void parseApi(ArrayList<ApiBean> list,String data){
		try {
			JSONArray arr=new JSONArray(data);
			if(arr!=null&&arr.length()>0){
				if(list==null){
					list=new ArrayList<ApiBean>();
				}else{
					list.clear();
				}
				for(int i=0;i<arr.length();i++){
					JSONObject o=arr.getJSONObject(i);
					ApiBean ab=new ApiBean();
					ab.setDomain(o.getString("domain"));
					ab.setPort(o.getString("port"));
					ab.setProtocol(o.getString("protocol"));
					list.add(ab);
				}
			}
		} catch (JSONException e) {
			DortezoLog.debug("解析api数据出错："+e.getMessage().toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Public, so it can be called again to reload from config; it holds the same lock as
	 * getModuleApi.
	 */
	public void loadRootApi(){
		synchronized(lock){
			keySolt=ConfigManager.getInstance(context).getProperty("key_salt");
			access_token=ConfigManager.getInstance(context).getProperty("access_token");
			expires_in=ConfigManager.getInstance(context).getProperty("expires_in");
			refresh_token=ConfigManager.getInstance(context).getProperty("refresh_token");
			
			parseApi(infomapApis,ConfigManager.getInstance(context).getProperty("infomap_prefix"));
			parseApi(mainApis,ConfigManager.getInstance(context).getProperty("api_prefix"));
			// The config keys are spelled "user_prifix" and "image_prifix"; they must match the
			// stored property names.
			parseApi(userApis,ConfigManager.getInstance(context).getProperty("user_prifix"));
			parseApi(imageApis,ConfigManager.getInstance(context).getProperty("image_prifix"));
			parseApi(pushApis,ConfigManager.getInstance(context).getProperty("push"));
			parseApi(wsApis,ConfigManager.getInstance(context).getProperty("ws"));
		}
	}

	public String getKeySolt() {
		return keySolt;
	}

	public void setKeySolt(String keySolt) {
		this.keySolt = keySolt;
	}

	public String getInfomapPrefix() {
		return infomapPrefix;
	}

	public void setInfomapPrefix(String infomapPrefix) {
		this.infomapPrefix = infomapPrefix;
	}

	public String getApiPrefix() {
		return apiPrefix;
	}

	public void setApiPrefix(String apiPrefix) {
		this.apiPrefix = apiPrefix;
	}

	public String getUserPrefix() {
		return userPrefix;
	}

	public void setUserPrefix(String userPrefix) {
		this.userPrefix = userPrefix;
	}

	public String getImagePrefix() {
		return imagePrefix;
	}

	public void setImagePrefix(String imagePrefix) {
		this.imagePrefix = imagePrefix;
	}

	/**
	 * These getters hand out the live lists that parseApi refills; a setter swaps in the list that
	 * later lookups and reloads use.
	 */
	public ArrayList<ApiBean> getInfomapApis() {
		return infomapApis;
	}

	public void setInfomapApis(ArrayList<ApiBean> infomapApis) {
		this.infomapApis = infomapApis;
	}

	public ArrayList<ApiBean> getMainApis() {
		return mainApis;
	}

	public void setMainApis(ArrayList<ApiBean> mainApis) {
		this.mainApis = mainApis;
	}

	public ArrayList<ApiBean> getUserApis() {
		return userApis;
	}

	public void setUserApis(ArrayList<ApiBean> userApis) {
		this.userApis = userApis;
	}

	public ArrayList<ApiBean> getImageApis() {
		return imageApis;
	}

	public void setImageApis(ArrayList<ApiBean> imageApis) {
		this.imageApis = imageApis;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public String getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}
	
}
