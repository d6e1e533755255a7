/*
 * Maps between numeric ids and one-character province abbreviations held in a built-in JSON array;
 * each method parses the array again on every call and scans it from start to end.
 */
package com.dortezo.android.common.normal;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 车牌工具类
 */
public class PlateUtil {
	
	
	
	/**
	 * Array order differs from id order: the entry with id 35 sits between ids 15 and 16, so
	 * positions from getPlateNameArray are not ids.
	 */
	private static String plateData = "[{\"id\":\"1\",\"name\":\"京\"},{\"id\":\"2\",\"name\":\"津\"},{\"id\":\"3\",\"name\":\"冀\"},{\"id\":\"4\",\"name\":\"晋\"},{\"id\":\"5\",\"name\":\"蒙\"},{\"id\":\"6\",\"name\":\"辽\"},{\"id\":\"7\",\"name\":\"吉\"},{\"id\":\"8\",\"name\":\"黑\"},{\"id\":\"9\",\"name\":\"沪\"},{\"id\":\"10\",\"name\":\"苏\"},{\"id\":\"11\",\"name\":\"浙\"},{\"id\":\"12\",\"name\":\"皖\"},{\"id\":\"13\",\"name\":\"闽\"},{\"id\":\"14\",\"name\":\"赣\"},{\"id\":\"15\",\"name\":\"鲁\"},{\"id\":\"35\",\"name\":\"豫\"},{\"id\":\"16\",\"name\":\"鄂\"},{\"id\":\"17\",\"name\":\"湘\"},{\"id\":\"18\",\"name\":\"粤\"},{\"id\":\"19\",\"name\":\"桂\"},{\"id\":\"20\",\"name\":\"琼\"},{\"id\":\"21\",\"name\":\"渝\"},{\"id\":\"22\",\"name\":\"川\"},{\"id\":\"23\",\"name\":\"贵\"},{\"id\":\"24\",\"name\":\"云\"},{\"id\":\"25\",\"name\":\"藏\"},{\"id\":\"26\",\"name\":\"陕\"},{\"id\":\"27\",\"name\":\"甘\"},{\"id\":\"28\",\"name\":\"青\"},{\"id\":\"29\",\"name\":\"宁\"},{\"id\":\"30\",\"name\":\"新\"}]";

	/**
	 * 所有省份简称的名字
	 */
	public static String[] getPlateNameArray(){
		// Names come back in array order; null is returned only if parsing fails.
		String[] plates = null;
		JSONArray arr;
		try {
			arr = new JSONArray(plateData);
			if(arr != null && arr.length() > 0){
				plates = new String[arr.length()];
				for(int i=0; i<arr.length(); i++){
					plates[i] = arr.getJSONObject(i).getString("name");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return plates;
	}
	
	/**
	 * 根据省份简称名字返回ID
	 * @param name
	 */
	public static int getIdByName(String name){
		// Returns 0 for a null name, for an unknown name and on a parse error; the loop does not
		// stop at a match, so with duplicate names the last entry wins.
		int plateId = 0;
		JSONArray arr;
		if(name == null){
			return plateId;
		}
		try {
			arr = new JSONArray(plateData);
			if(arr != null && arr.length() > 0){
				for(int i=0; i<arr.length(); i++){
					if(name.equals(arr.getJSONObject(i).getString("name"))){
						plateId = arr.getJSONObject(i).getInt("id");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return plateId;
	}
	
	/**
	 * 根据省份简称ID返回名字
	 * @param id
	 */
	public static String getNameById(int id){
		// Stays null when no entry has this id: ids run 1 to 30 plus 35, so getNameById(31)
		// returns null while getNameById(35) returns the 16th entry's name.
		String name = null;
		JSONArray arr;
		try {
			arr = new JSONArray(plateData);
			if(arr != null && arr.length() > 0){
				for(int i=0; i<arr.length(); i++){
					if(id == arr.getJSONObject(i).getInt("id")){
						name = arr.getJSONObject(i).getString("name");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return name;
	}
}
