/*
 * Collects device and network facts and formats them as slash-separated strings. getPhoneInfo
 * joins fixed fields, preference values and Build data. getAddrInfo sends the stored IP to the
 * configured lookup service, maps the returned numeric ids to names with getRegion and getIsp,
 * which parse bundled XML assets, and saves the result in the location preferences. The remaining
 * methods each read one value from the Wi-Fi, telephony, connectivity or location service.
 */
package com.dortezo.android.common.normal;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dortezo.android.common.api.model.CityBean;
import com.dortezo.android.common.api.model.CountryBean;
import com.dortezo.android.common.api.model.IspBean;
import com.dortezo.android.common.api.model.ProvinceBean;
import com.dortezo.android.common.log.DortezoLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PhoneInfoManager {

	/**
	 * 拼接设备信息字符串，各字段以"/"分隔
	 * 
	 * @param context
	 */
	public static String getPhoneInfo(Context context) {
		// Any exception stops the appending, and whatever was appended before it is still
		// returned, so the string may be cut short.
		StringBuffer result = new StringBuffer();
		TelephonyManager mTm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			result.append("/").append("1001").append("/")// 产品id
					.append("android_V1.0.0").append("/") // 版本号
					.append("DID_TEST").append("/")// 渠道
					.append("01").append("/") // 设备类型 01:Android
					.append(android.os.Build.VERSION.RELEASE).append("/")
					.append(context.getSharedPreferences("pixel", Context.MODE_PRIVATE).getInt(
							"height", 0))
					.append("*")
					.append(context.getSharedPreferences("pixel", Context.MODE_PRIVATE).getInt(
							"width", 0)).append("/").append("-").append("/")
					.append(mTm.getDeviceId()).append("/")
					.append(URLEncoder.encode("91市场", "UTF-8")).append("/")
					.append(context.getSharedPreferences("ip", Context.MODE_PRIVATE).getString(
							"value", "-")).append("/")
					.append(getNetType(context)).append("/")
					.append(android.os.Build.BRAND).append("/")
					.append(android.os.Build.MODEL); 

		} catch (Exception e) {
			DortezoLog.debug("Encode出错:" + e.getMessage().toString());
		}

		return result.toString();
	}

	public static String getlocalIp(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// WifiInfo packs the IPv4 address with the first octet in the low byte, so bytes are read
		// from low to high: 0x0100A8C0 gives 192.168.0.1. A value of 0 means no address and yields
		// -.
		int ipAddress = wifiInfo.getIpAddress();
		if (ipAddress == 0)
			return "-";
		// ipAddress >> 24 & 0xff parses as (ipAddress >> 24) & 0xff; the mask drops sign extension
		// when the last octet is 128 or more.
		return ((ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "."
				+ ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff));
	}

	public static String getNetType(Context context) {
		// Returns 01 for Wi-Fi, 02 for GPRS, EDGE or CDMA, and 04 for UMTS, EVDO_A or HSDPA. It
		// returns - when no network is active, for other mobile subtypes and for other connection
		// types.
		String result = "-";
		ConnectivityManager connectMgr=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				// wifi 类型
				result = "01";
			} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				int subType=info.getSubtype();
				switch (subType) {
				// 过滤几个常用类型：移动2G，联通3G，电信3G
				
				case TelephonyManager.NETWORK_TYPE_GPRS:							
				case TelephonyManager.NETWORK_TYPE_EDGE:							
				case TelephonyManager.NETWORK_TYPE_CDMA:
					result = "02";	
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:		// 3G		
				case TelephonyManager.NETWORK_TYPE_EVDO_A:		// 3G
				case TelephonyManager.NETWORK_TYPE_HSDPA:		// 3G
					result = "04";		
					break;
				default:
					result = "-";
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns / plus the URL-encoded, trimmed name of the first entry in the isp.dortezo asset
	 * whose id equals isp, or null when nothing matches or parsing fails; getAddrInfo substitutes
	 * /- for null.
	 */
	public static String getIsp(Context context, int isp){
		StringBuffer result = null;
		SAXParserFactory factory= SAXParserFactory.newInstance();
		IspParseHandler parseHandler = new IspParseHandler();
		try {
			SAXParser parser =factory.newSAXParser();
			XMLReader reader=parser.getXMLReader();
			reader.setContentHandler(parseHandler);			
			reader.parse(new InputSource(context.getAssets().open("isp.dortezo")));
			ArrayList<IspBean>values =parseHandler.getData();
			Iterator<IspBean> iterator = values.iterator();
			while(iterator.hasNext()){
				IspBean ib=iterator.next();
				if(isp == ib.getId()){
					result = new StringBuffer().append("/").append(URLEncoder.encode(ib.getName().trim(), "UTF-8"));
					break;
				}							
			}
		} catch (SAXException e) {
			DortezoLog.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			DortezoLog.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			DortezoLog.debug("解析isp文件出错:" + e.getMessage());
			e.printStackTrace();
		}
		return result == null? null:result.toString();
	}	
	
	public static void getAddrInfo(Context context){
		String ip =context.getSharedPreferences("ip", Context.MODE_PRIVATE).getString("value", "-");
		if(HTTPHelper.checkNetWorkStatus(context)){
			StringBuffer url=new StringBuffer();
			// The query is appended to the ip_lookup_api config value, ending in
			// ?format=json&type=1&ip=- when no IP was stored.
			url.append(ConfigManager.getInstance(context).getProperty("ip_lookup_api")).append("?format=json&type=1&ip=").append(ip);
			HttpResult hr = HTTPHelper.executeHttpGet(url.toString(), context);
			// State 1 is treated as success; any other state is logged with the error message.
			if(hr.getState() == 1){
				try {
					// The country, province, city and isp fields are read as strings and parsed to
					// int; a missing field or non-numeric value lands in the catch below, and
					// nothing is saved.
					JSONObject obj = new JSONObject(hr.getResult());
					String region = getRegion(context,Integer.parseInt(obj.getString("country")),
							Integer.parseInt(obj.getString("province")),Integer.parseInt(obj.getString("city")));
					String isp = getIsp(context,Integer.parseInt(obj.getString("isp")));
					String temp = region + (isp == null ? "/-" : isp);
					// Stored as region followed by ISP, e.g. /province/city/isp with each name
					// URL-encoded; commit writes synchronously.
					context.getSharedPreferences("location", Context.MODE_PRIVATE).edit().putString("value", temp).commit();
				} catch (Exception e) {
					DortezoLog.debug("根据IP查询地理信息，解析数据出错：" + hr.getErrorMsg());
				}
				
			}else{
				DortezoLog.debug("根据IP查询地理信息，网络出错：" + hr.getErrorMsg());
			}
			
		}else{
			DortezoLog.debug("根据IP查询地理信息，网络未开启");
		}
		
	}
	
	/**
	 * Walks the parsed countries for the matching country id, then its provinces, appending /name
	 * for each matching province and then for each matching city inside it. The result is
	 * /province/city, or /province when no city matches, or empty when nothing matches or parsing
	 * fails. The country name itself is never appended.
	 */
	public static String getRegion(Context context,int country,int province,int city){
		StringBuilder result = new StringBuilder();
		SAXParserFactory factory= SAXParserFactory.newInstance();
		// RegionParseHandler matches local names, which only a namespace-aware parser reports.
		factory.setNamespaceAware(true);
		RegionParseHandler parseHandler = new RegionParseHandler();
		try {
			SAXParser parser =factory.newSAXParser();
			XMLReader reader=parser.getXMLReader();
			reader.setContentHandler(parseHandler);			
			reader.parse(new InputSource(context.getAssets().open("regions.dortezo")));
			ArrayList<CountryBean>values =parseHandler.getData();
			Iterator<CountryBean> iterator = values.iterator();
			while(iterator.hasNext()){
				CountryBean ib=iterator.next();
				if(country == ib.getId()){
					Iterator<ProvinceBean> proIterator = ib.getProvinces().iterator();
					while(proIterator.hasNext()){
						ProvinceBean pb=proIterator.next();
						if(province == pb.getId()){
							result.append("/").append(URLEncoder.encode(pb.getName().trim(), "UTF-8"));
							Iterator<CityBean> cityIterator = pb.getCitys().iterator();
							while(cityIterator.hasNext()){
								CityBean cb=cityIterator.next();
								if(city == cb.getId()){
									result.append("/").append(URLEncoder.encode(cb.getName().trim(), "UTF-8"));
								}
							}							
						}
					}				
				}							
			}
		} catch (SAXException e) {
			DortezoLog.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			DortezoLog.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			DortezoLog.debug("解析region文件出错:" + e.getMessage());
			e.printStackTrace();
		}
		
		return result.toString();
		
	}
	
	public static String getNetIp(){	
		return "-";
	}
	
	public static String getMacInfo(Context context){
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info =wifi.getConnectionInfo();			
		return info.getMacAddress();
		
	}
	
	/**
	 * A null or empty device id is replaced with a fixed constant, so callers always get a
	 * non-empty string.
	 */
	public static String getImei(Context context){
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if(imei==null||"".equals(imei)) {
			imei = "888888887777777";
		}
		return imei;
	}
	
	public static boolean getGPSState(Context context){
		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
