/*
 * Fills a new object from a JSON object by reflection, calling one public setter per key.
 */
package com.syrono.chat.common;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

public class MyJsonObject {

	/**
	 * 用JSON对象填一个新的bean：每个键key交给bean的setKey(...)方法（首字母大写），
	 * 值按参数类型（String、int、long、double、boolean）转换；没有对应方法的键忽略。
	 */
	public static Object toBean(JSONObject json, Class<?> clazz) throws Exception {
		// Needs a public no-argument constructor; otherwise the exception reaches the caller.
		Object bean = clazz.newInstance();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.length() == 0) {
				continue;
			}
			// "user_id" becomes setUser_id; only the first letter changes. An empty key is skipped
			// because charAt(0) would fail on it.
			String name = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
			for (Method method : clazz.getMethods()) {
				if (!method.getName().equals(name) || method.getParameterTypes().length != 1) {
					continue;
				}
				Class<?> type = method.getParameterTypes()[0];
				if (type == String.class) {
					method.invoke(bean, json.getString(key));
				} else if (type == int.class || type == Integer.class) {
					// getInt and the similar getters throw JSONException when a value cannot be
					// converted, which aborts the whole fill.
					method.invoke(bean, json.getInt(key));
				} else if (type == long.class || type == Long.class) {
					method.invoke(bean, json.getLong(key));
				} else if (type == double.class || type == Double.class) {
					method.invoke(bean, json.getDouble(key));
				} else if (type == boolean.class || type == Boolean.class) {
					method.invoke(bean, json.getBoolean(key));
				} else {
					// A setter with an unsupported parameter type is passed over, so another
					// overload of the same name can still match. The break stops after the first
					// setter used.
					continue;
				}
				break;
			}
		}
		return bean;
	}
}
