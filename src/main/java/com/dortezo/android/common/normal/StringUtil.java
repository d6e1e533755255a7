/*
 * Holds static helpers for hashing, request signing, phone checks, map ordering and relative
 * Chinese date labels. getCheck and getUidCheck build their signatures from MD5, the Shal helper
 * and the key value returned by RootApi.
 */
package com.dortezo.android.common.normal;

import android.annotation.SuppressLint;
import android.content.Context;

import com.dortezo.android.common.api.RootApi;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	/**
	 * MD5加密
	 * @param val
	 * @return
	 */
	public static String MD5(String val) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String l_strResult = null ;
		try{
			// getBytes uses the platform default charset, so non-ASCII input hashes differently
			// across charsets.
			byte[] strTemp = val.getBytes();
			// 使用MD5创建MessageDigest对象
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);

			byte[] md =  mdTemp.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte b = md[i];
				// The mask removes sign extension: byte 0xAB (-85) >> 4 is -6, and & 0xf gives 10,
				// which is 'a'.
				str[k++] = hexDigits[b >> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			l_strResult = new String(str);
		}catch(Exception e ){
			
		}
		// Returns null if any exception occurs, including NullPointerException for a null val.
		return l_strResult ;
	}
	
	/**
	 * sha1加密
	 * @param val
	 * @return
	 */
	public static String Shal(String val){
		return new SHA1().Digest(val);
	}
	
	/**
	 * 验证手机号码
	 * @param str
	 * @return
	 */
	public static boolean isMobile(String str) {   
		Pattern p = null;  
		Matcher m = null;  
		boolean b = false;   
		// Matches exactly 11 digits beginning with 1, for example "13800000000"; a null str throws
		// NullPointerException.
		p = Pattern.compile("^[1][0-9]{10}$"); // 验证手机号  
		m = p.matcher(str);  
		b = m.matches();   
		return b;  
	}
	
	/**
	 * 获取check值
	 * @param data
	 * @return
	 */
	public static String getCheck(Map<String,String> data,Context context){
		StringBuffer  sb = new  StringBuffer();
		// Keys are sorted in natural string order and concatenated as key followed by value, with
		// the passwd value replaced by its Shal hash. That string is hashed with MD5, "." and the
		// key value are appended, and the result is hashed with MD5 again.
		Object[] key_arr =data.keySet().toArray(); 
		Arrays.sort(key_arr);
		for(Object key:key_arr){
				sb.append(key.toString());
				if(key.toString().equals("passwd")){
					sb.append(Shal(data.get(key)));
				}else{
					sb.append(data.get(key));
				}
		}
		String m1 =  MD5(sb.toString());
		String m2  = m1+"."+RootApi.getInstance(context).getKeySolt();
		return MD5(m2);
		
	}
	
	/**
	 * 获取uid 的check值
	 */
	public static String getUidCheck(String uid,Context context){
		// Applies the same MD5, dot, key and MD5 chain as getCheck, but to the uid alone.
		String m1 = MD5(uid) ;
		m1 = m1+"."+RootApi.getInstance(context).getKeySolt();
		String m2 = MD5(m1);
		return m2 ;
	}
	
	/**
	 * 按照键值将map 排序
	 * @param data
	 */
	public static HashMap<String,String> sortMap(Map<String,String> data){
		// LinkedHashMap keeps insertion order, so the returned map iterates in sorted key order;
		// null input gives an empty map.
		HashMap<String,String> mResult = new LinkedHashMap<String,String>();
		if(data!=null){
			Object[] key_arr =data.keySet().toArray(); 
			Arrays.sort(key_arr);
			for(Object key:key_arr){
					String value = data.get(key);
					mResult.put(key.toString(), value);
			}
		}
		return mResult ;
	}
	/**
	 * 判断时间是否为今天、明天、后天
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getTimeTitle(Date date){
		String result = null ;
		long currentDate = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String compareDateStr = sdf.format(date);
		String currentDateStr = sdf.format(new Date(currentDate));
		if(currentDateStr.equals(compareDateStr)){
			result =  "今天";
		}else{
			// 判断是否是明天
			String tomDateStr = sdf.format(new Date(currentDate+1*24*3600*1000));
			if(tomDateStr.equals(compareDateStr)){
				result =  "明天";
			}else{
				// 判断是否是后天
				String afDateStr = sdf.format(new Date(currentDate+2*24*3600*1000));
				if(afDateStr.equals(compareDateStr)){
					result = "后天";
				}else{
					// Dates other than today, tomorrow or the day after fall back to a weekday
					// label, where getDay() returns 0 for Sunday.
					result ="周"+getDay(date.getDay());
				}
			}
		}
		return result ;
	}
	
	/**
	 * 处理短时间显示（今天、昨天、前天、yyyy-MM-dd）
	 * @param time
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getShortTime(Date time){
		String result = null ;
		long currentDate = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat sdfH = new SimpleDateFormat("HH:mm",Locale.CHINA);
		String compareDateStr = sdf.format(time);
		String currentDateStr = sdf.format(new Date(currentDate));
		if(currentDateStr.equals(compareDateStr)){
			// A time on today's date shows only hour and minute, for example "09:30".
			result =  sdfH.format(time);
		}else{
			// 判断是否是昨天
			String tomDateStr = sdf.format(new Date(currentDate-24*3600*1000));
			if(tomDateStr.equals(compareDateStr)){
				result =  "昨天"+sdfH.format(time) ;
			}else{
				// 判断是否是前天
				String afDateStr = sdf.format(new Date(currentDate-2*24*3600*1000));
				if(afDateStr.equals(compareDateStr)){
					result = "前天"+sdfH.format(time);
				}else{
					// Any other date, earlier or later, shows the full date and time, for example
					// "2020-01-05 09:30".
					result = sdf.format(time)+" "+ sdfH.format(time);
				}
			}
		}
		return result ;
	}

	/**
	 * Maps 0 to 6 onto Chinese weekday characters, starting with Sunday; out-of-range values keep
	 * the Sunday default.
	 */
	public static String getDay(int d){
		String day="日";
		switch(d){
			case 0:{
				day="日";
				break;
			}
			case 1:{
				day="一";
				break;
			}
			case 2:{
				day="二";
				break;
			}
			case 3:{
				day="三";
				break;
			}
			case 4:{
				day="四";
				break;
			}
			case 5:{
				day="五";
				break;
			}
			case 6:{
				day="六";
				break;
			}
			default:{

			}
		}
		return day;
	}
}
