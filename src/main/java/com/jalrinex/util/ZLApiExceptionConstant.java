/*
 * String keys for API errors: a missing parameter, a wrong parameter, and a failed API call.
 */
package com.jalrinex.util;

public class ZLApiExceptionConstant {
	/** 参数未填*/
	public static final String API_PARAM_MISSING="api.error.param.missing"; 
	/** 参数有误 */
	public static final String API_PARAM_ERROR="api.error.param.error"; 
	/**调用API异常*/
	public static final String API_CALL_ERROR="sys.error.network:failure";
}
