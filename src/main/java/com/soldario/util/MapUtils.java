package com.soldario.util;

import java.util.Map;

/**
 * map相关操作工具类
 *
 */

public class MapUtils {

	/** 
	 * 根据KEY获取Str类型的值
	 * 
	 * @param key	String类型的
	 * @param map 	map
	 * @return	String类型值,如果不存在，返回字符串空("")
	 */
	public static final String getStringValue(String key, Map map){
		// Returns "" when the key is absent or maps to null; toString then throws and the
		// exception is ignored.
		String value = "";
		if(map.containsKey(key)){
			try {
				value = map.get(key).toString();
			} catch (Exception e) {
				
			}
		}
		return value;
	}
}
