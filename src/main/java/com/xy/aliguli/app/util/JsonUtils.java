/*
 * Parses a JSON array into a list of the given class; a thrown exception yields an empty list.
 */
package com.xy.aliguli.app.util;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
	public static List parseList(final String str,final Class clz){
		List objs = new ArrayList();
		try {
			objs = JSON.parseArray(str, clz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objs;
	}
}
