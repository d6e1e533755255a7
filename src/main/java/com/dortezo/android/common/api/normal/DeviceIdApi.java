/*
 * Resolves a device identifier from three sources: the app-private preferences file "did" under
 * key "data", the file dortezo/did_data.dortezo on external storage, and a server request. getDid
 * reads only the two local stores, preferences first. getDeviceId checks the external file first
 * and otherwise asks the server. A successful server result is saved to both stores, so later
 * getDid calls find it locally. The two file helpers share the folder and file name constants and
 * do nothing when external storage is not mounted.
 */
package com.dortezo.android.common.api.normal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dortezo.android.common.api.RootApi;
import com.dortezo.android.common.log.DortezoLog;
import com.dortezo.android.common.normal.PhoneInfoManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * 获取DeviceId
 */
public class DeviceIdApi {
	//默认存储文件夹
	public static final String filePath = "dortezo";
	
	/**
	 * Resolved as external storage root + "/" + filePath + "/" + fileName by both file helpers.
	 */
	public static final String fileName = "did_data.dortezo";
	
	/**
	 * 获得DeviceId
	 * @param context  上下文
	 */
	public static String getDid(Context context) {
		String did = null;
		if(context.getSharedPreferences("did", Context.MODE_PRIVATE) != null)
			did = context.getSharedPreferences("did", Context.MODE_PRIVATE).getString("data", "");
		
		// The preference default is "", so a missing key also falls through to the external file,
		// which may still yield null.
		if(did == null ||"".equals(did))
			did = getDIDFromSDCard();
		
		return did;
	}
	
	/**
	 * 获得DeviceId
	 * @param context  上下文
	 * 从服务器获取
	 */
	public static String getDeviceId(Context context) {
		String did = null;
		
		String didStr = getDIDFromSDCard();
		// Any non-null file result, including an empty string from an empty file, is returned
		// without contacting the server.
		if(didStr != null)
			return didStr;
		
		HttpURLConnection connection = null;
		InputStreamReader isr = null;
		try{
			// This sets a process-wide system property, so it turns off persistent connections for
			// every HttpURLConnection in the app, not just this one.
			System.setProperty("http.keepAlive", "false");
			String svc = "did";
			String ver = "01";
			// If the manifest has no "channel" meta-data entry, concatenating null with "" puts
			// the literal text "null" in the URL.
			String channel = ""+context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA).metaData.get("channel");
			PackageManager pm = context.getPackageManager();  
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(),  0);
			String versionName = pi.versionName;
			
			
			StringBuffer apiUrl = new StringBuffer();
			// The path segments are: module 3 base, "did", "01", MAC, IMEI, "-", SDK level,
			// version name, channel and key. Only the MAC and IMEI segments are URL-encoded.
			apiUrl.append(RootApi.getInstance(context).getModuleApi(3)).append("/")
				.append(svc).append("/")
				.append(ver).append("/")
				.append(URLEncoder.encode(PhoneInfoManager.getMacInfo(context),"UTF-8")).append("/")
				.append(URLEncoder.encode(PhoneInfoManager.getImei(context),"UTF-8")).append("/")
				.append("-").append("/")
				.append(Build.VERSION.SDK).append("/")
				.append(versionName).append("/")
				.append(channel).append("/")
				.append(RootApi.getInstance(context).getKeySolt());
			
			URL url = new URL(apiUrl.toString());
			connection = (HttpURLConnection) url.openConnection();
			// Connecting waits up to 15 seconds and reading up to 60 seconds before a timeout
			// exception is thrown.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);
			
			isr = new InputStreamReader(connection.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			StringBuffer sb1 = new StringBuffer();
			String oneLine;
			// Lines are joined without separators, which is harmless for a JSON body.
			while ((oneLine = br.readLine()) != null){
				sb1.append(oneLine);
			}
			String str  = sb1.toString();
			JSONObject json = new JSONObject(str);
			// Only the string retcode "1001" counts as success. The id is read from return.did and
			// written to preferences before the external file.
			if("1001".equals(json.getString("retcode"))){
				did = json.getJSONObject("return").getString("did");
				Log.i("dortezo","读取did成功:" + did);
				//保存did到SP
				context.getSharedPreferences("did", Context.MODE_PRIVATE).edit().putString("data", did).commit();
				
				//保存did到SDCard
				writerDidToSDCard(did);
			}else{
				// For any other retcode, did stays null and is returned as null.
				DortezoLog.log("获取DID出错，错误代码："+json.getString("retcode"), new Object());
			}
				
			
			
			
			
		}catch(ConnectTimeoutException e){
			DortezoLog.logE(e,new Object());
		} catch (Exception e) {
			// Network, JSON or package lookup failures are logged and end with a null result.
			DortezoLog.logE(e,new Object());
		} finally{
			if(connection != null)
				connection.disconnect();
			if(isr != null){
				try {
					isr.close();
				} catch (IOException e) {
					DortezoLog.logE(e,new Object());
				}
			}
		}
		return did;
	}
	
	/**
	 * 获取存储在SDCard上的Did
	 */
	public static String getDIDFromSDCard(){
		String data = null;
		FileInputStream bb = null;
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DortezoLog.debug("读取DID文件，内存卡不存在");
            return data;
        } 
		
		try {
			//文件夹和文件
			String sdCardDir = Environment.getExternalStorageDirectory().getPath() + "/" +filePath;
			File filePathSavePath = new File(sdCardDir);
			File fil = new File(sdCardDir + "/" + fileName);
			
			if(!filePathSavePath.exists())
				return null;
			if(!fil.exists())
				return null;
			
			bb = new FileInputStream(fil);
			
			// The buffer is sized from available(), and the bytes are decoded with the platform
			// default charset.
			byte[] buff = new byte[bb.available()];
			bb.read(buff);
			bb.close();
			data = new String(buff);
			
		} catch (Exception e) {
			DortezoLog.debug("读取DID文件出错："+e.getMessage().toString());
			e.printStackTrace();
		}finally{
			if(bb != null)
				try {
					bb.close();
				} catch (IOException e) {
					DortezoLog.debug("读取DID文件，关闭文件流出错："+e.getMessage().toString());
					e.printStackTrace();
				}
		}
		
		return data;
	}
	
	/**
	 * 写Did到SDCard
	 * @param did
	 */
	public static void writerDidToSDCard(String did){
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			DortezoLog.debug("写入DID文件，内存卡不存在");
	        return;
	    } 
		
		
		FileOutputStream output = null;
		try {
			//文件夹和文件
			String sdCardDir = Environment.getExternalStorageDirectory().getPath() + "/" +filePath;
			File filePathSavePath = new File(sdCardDir);
			File fil = new File(sdCardDir + "/" + fileName);
			
			//若文件夹不存在，创建
			if(!filePathSavePath.exists())
				filePathSavePath.mkdir();
			if(!fil.exists())
				fil.createNewFile();
			
			// Opening without append truncates the file, so each write replaces the stored id.
			output = new FileOutputStream(fil);
			output.write(did.getBytes());
			output.close();
			
		} catch (Exception e) {
			DortezoLog.debug("写入DID文件出错："+e.getMessage().toString());
			e.printStackTrace();
		}finally{
			if(output != null)
				try {
					output.close();
				} catch (IOException e) {
					DortezoLog.debug("写入DID文件，关闭文件流出错："+e.getMessage().toString());
					e.printStackTrace();
				}
		}
	}
}
