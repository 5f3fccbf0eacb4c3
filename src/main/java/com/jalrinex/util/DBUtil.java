/*
 * Normalizes request parameter maps into new HashMaps whose values are strings or null, so empty
 * values and missing values look the same. The two-argument map overload does the work, and the
 * array and list overloads apply it to each element with the same key list.
 */
package com.jalrinex.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * <p>文件名称: DBUtil.java<br>
 */
public class DBUtil {

    /**
     * 将Object转换成String
     * @param object
     * @return
     */
    private static String getParamString(Object object){
        // Null gives null, and so does any value whose toString is "". Whitespace such as " " is
        // kept as " ", because isEmpty does not trim.
        if(object == null)
            return null;
        if(StringUtils.isEmpty(object.toString()))
            return null;
        return object.toString();
    }

    /**
     * 按顺序处理每一个key，将null、""相关的key置为null
     * @param params
     * @return
     */
    public static Map<String, Object> getParams(Map<String, Object> params) {
        return getParams(params,null);
    }

    /**
     * 根据业务需要 置空数据库中相关参数
     * @param params 请求参数
     * @param strings 重构key的值
     * @return
     */
    public static Map<String, Object> getParams(Map<String, Object> params, String[] strings) {
        Map<String, Object> param = new HashMap<String, Object>();

        if(params==null) return param;

        // With a key list, every listed key appears in the result even if it is absent from
        // params. For example, keys {a, b} on {a=""} give {a=null, b=null}.
        if(strings!=null){
            for(String key:strings){
                Object value = params.get(key);
                param.put(key, getParamString(value));
            }
        }else{
            for(String key:params.keySet()){
                Object value = params.get(key);
                // Because && binds tighter than ||, this skips non-null Map or List values. Nested
                // structures are dropped, not stringified.
                if(value != null && value instanceof Map ||value != null && value instanceof List)
                    continue;
                param.put(key, getParamString(value));
            }
        }
        return param;
    }

    public static Map<String, Object>[] getParams(Map<String, Object>[] params, String[] strings) {
        if (params == null) {
            return null;
        }
        // A null array gives null rather than an empty array, and a null element becomes an empty
        // map through the params==null check.
        Map<String, Object>[] param = new HashMap[params.length];

        for (int i = 0; i < params.length; i++) {
            param[i] = getParams(params[i], strings);
        }

        return param;
    }


    public static Map<String, Object>[] getParams(List<Map<String, Object>> params,
                                                  String[] strings) {
        if (params == null) {
            return null;
        }
        Map<String, Object>[] param = new HashMap[params.size()];

        for (int i = 0; i < params.size(); i++) {
            param[i] = getParams(params.get(i), strings);
        }

        return param;
    }


    /** 从Map里面获取String */
    public static String getStringFromMap(Map<String, Object> param, String name) {
        // MapUtils.getString yields null for a null map or a missing key, and "" is turned into
        // null as well.
        String value = MapUtils.getString(param, name);
        if (StringUtils.isEmpty(value))
            return null;
        return value;
    }
}
