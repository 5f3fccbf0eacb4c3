/*
 * Converts a json-lib JSONObject, or a JSON string, into a plain HashMap tree. Nested objects
 * become Maps and arrays become ArrayLists whose object elements are converted recursively.
 */
package com.jalrinex.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * <p>文件名称: JsonHandler.java<br>
 * <p>文件描述: Json处理类</p>
 */
@SuppressWarnings({ "unchecked", "rawtypes" } )
public class JsonHandler {
    /**
     * @param o JSON字符串或JSONObject
     * @return Map
     */
    public static Map<String, Object> getHashData(Object o) {
        // Parsing happens before the try, so an exception from fromObject reaches the caller
        // instead of yielding a partial map.
        if (o instanceof String) {
            o = JSONObject.fromObject(o);
            return getHashData(o);
        }
        Map<String, Object> ht = null;
        // A RuntimeException midway returns the keys already copied.
        try {
            ht = new HashMap<String, Object>();
            // Any input that is neither a String nor a JSONObject, including null, yields an empty
            // map.
            if (o instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) o;
                String key = null;
                Object val = null;
                for (Iterator iter = jsonObject.keys(); iter.hasNext();) {
                    key = (String) iter.next();
                    val = jsonObject.get(key);
                    if (val instanceof JSONObject) {
                        Map<String, Object> hashData = getHashData(val);
                        ht.put(key, hashData);
                    } else if (val instanceof JSONArray) {
                        JSONArray jsonArray = (JSONArray) val;
                        List<Object> hashDatas = new ArrayList<Object>();
                        JSONObject jsonObject2 = null;
                        // For example, [{"a":1}, 2] becomes a list holding {a=1} and 2. A nested
                        // array element stays a JSONArray.
                        for (int i = 0; i < jsonArray.size(); i++) {
                            // Object elements become Maps; other elements are kept as get returns them.
                            if (!(jsonArray.get(i) instanceof JSONObject)) {
                                hashDatas.add(jsonArray.get(i));
                                continue;
                            }
                            jsonObject2 = jsonArray.getJSONObject(i);
                            Map<String, Object> hashData = getHashData(jsonObject2);
                            hashDatas.add(hashData);
                        }
                        ht.put(key, hashDatas);
                    } else {
                        ht.put(key, val);
                    }
                }
            }
        } catch (RuntimeException ep) {
            // 解析出错时返回已解析的部分
        }

        // ht is assigned first inside the try, so the result is never null, even after an early
        // failure.
        return ht;

    }

}
