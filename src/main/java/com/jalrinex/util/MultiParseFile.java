/*
 * Multipart resolver that lets the Commons-based Spring parent parse the upload, then stores the
 * parsed parameter map on the original request under the attribute "autoAttribute" so later code
 * can read the form fields from there.
 */
package com.jalrinex.util;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

/**
 * 封装复杂上传Bean：重写CommonsMultipartResolver类的resolveMultipart方法
 * 
 */
public class MultiParseFile extends CommonsMultipartResolver {
	
	/**
	 * 把parameterMap中的参数内容作为autoAttribute属性添加到request对象中
	 * */
	
	@Override
	public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) {
		MultipartHttpServletRequest multiPartRequest = super.resolveMultipart(request);
		Map<String, String[]> params = multiPartRequest.getParameterMap();
		// The attribute is set only when at least one parameter exists, so code that reads it must
		// handle it being absent.
		if(null != params && !params.isEmpty()){
			request.setAttribute("autoAttribute", params);
		}
		return multiPartRequest;
	}

}
