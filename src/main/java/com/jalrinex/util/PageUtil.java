/*
 * Cuts one page out of a list of rows that is already in memory and wraps it in Page with the page
 * number, page size and total row count.
 */
package com.jalrinex.util;

import com.jalrinex.dao.Page;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 针对List的分页，参考工具类
 * 
 */
public class PageUtil {

	private static final String PAGE = "page";
	private static final String PAGESIZE = "pageSize";
	private static final int DEFAULT_PAGESIZE = 10;

	public static Page<?> getPageInfo(List<Map<String, Object>> dataList, Map<String, Object> params) {
		// A map passed in is changed in place, so the caller's map gains page 1 and pageSize 10
		// when those keys are missing.
		Map<String, Object> map = params == null ? new HashMap<String, Object>() : params;
		// 默认当前页为1
		if (!map.containsKey(PAGE)) {
			map.put(PAGE, 1);
		}
		if (!map.containsKey(PAGESIZE)) {
			map.put(PAGESIZE, DEFAULT_PAGESIZE);
		}
		
		int count = dataList.size();
		int page = 1;
		int pageSize = DEFAULT_PAGESIZE;
		List<Map<String, Object>> list = null;
		// With no rows, list stays null and page and pageSize stay at 1 and 10, whatever params
		// hold.
		if(count>0){
			// MapUtils.getIntValue returns the default when the value is missing or cannot be read
			// as a number.
			page = MapUtils.getIntValue(map, PAGE, 1);
			pageSize = MapUtils.getIntValue(map, PAGESIZE, DEFAULT_PAGESIZE);
			// For 25 rows, page 3, pageSize 10: rows 20 to 25, so 5 rows. A page outside the rows,
			// such as page 0 or one past the last, gives an empty list.
			int minRow = (page - 1) * pageSize;
			int maxRow = page * pageSize;
			if (maxRow > count) {
				maxRow = count;
			}
			// subList is a view of dataList, not a copy, so changes to either one show in the
			// other.
			list = minRow >= 0 && minRow < maxRow ? dataList.subList(minRow, maxRow) : new ArrayList<Map<String, Object>>();
		}
		return new Page<>(list,page,pageSize,count);
	}
	
	
	
	/**
	 * True for a null page or for a page whose list is null or empty.
	 */
	public static boolean isEmpty(Page<Map<String, Object>> pageInfo) {
		if (pageInfo == null || CollectionUtils.isEmpty(pageInfo.getList())) {
			return true;
		}
		return false;
	}

}
