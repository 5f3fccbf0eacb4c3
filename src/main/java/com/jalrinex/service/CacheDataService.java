package com.jalrinex.service;

import java.util.List;
import java.util.Map;

/**  
 * <p>文件名称: CacheDataService.java<br>
 * <p>类描述: 获取缓存数据服务</p>
 */
public interface CacheDataService {
	
	/**
	 * 以Map的形式获取数据
	 * @param params
	 * @return
	 * */
	Map<String,Object> getCacheMap(Map<String, Object> params);
	
	
	/**
	 * 以List的形式获取数据
	 * @param params
	 * @return
	 * */
	List<Map<String,Object>> getCacheList(Map<String, Object> params);
}
