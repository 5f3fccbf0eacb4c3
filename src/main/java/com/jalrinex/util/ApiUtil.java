/*
 * Prepares nested response data in place before it is returned.
 */
package com.jalrinex.util;

import java.util.Collection;
import java.util.Map;

/**
 * 接口返回数据处理类
 */
public class ApiUtil {

	/**
	 * 就地处理返回数据：遍历嵌套的Map和Collection，把Map中为null的值替换为""
	 * @param data
	 */
	@SuppressWarnings("unchecked")
	public static void formatObjectForApi(Object data) {
		if (data instanceof Map) {
			// Each map's entries must support setValue; null elements inside a Collection are left
			// as they are.
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) data).entrySet()) {
				if (entry.getValue() == null) {
					entry.setValue("");
				} else {
					// Nested maps and collections are walked to any depth; other values, such as
					// numbers, stay unchanged.
					formatObjectForApi(entry.getValue());
				}
			}
		} else if (data instanceof Collection) {
			for (Object item : (Collection<Object>) data) {
				formatObjectForApi(item);
			}
		}
	}
}
