/*
 * Loads a properties file from the classpath into one shared instance, keeps a HashMap copy of its
 * entries, and serves string and int lookups from the Properties object.
 */
package com.jalrinex.util;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Properties配置文件处理类
 */
public class PropConfig {
	/**
	 * One instance serves every caller. Each loadConfig call adds keys into the same prop, which
	 * is never cleared, so keys from files loaded earlier remain.
	 */
	private static final PropConfig config = new PropConfig();
	// 配置文件原始值集合
	private Properties prop = new Properties();
	// 配置文件键值副本
	private Map<String, String> preProp = new HashMap<String, String>();
	
	public static PropConfig loadConfig(final String propFile) {
		if (config.load(propFile))
			return config;
		else
			return null;
	}
	
	public boolean load(final String propFile) {
		try {
			// 使用ClassLoader加载properties配置文件生成对应的输入流
			ClassLoader loader = getClass().getClassLoader();
			// For a missing resource the stream is null and prop.load throws; the catch prints the
			// trace and load returns false, so loadConfig returns null.
			try (InputStream in = loader.getResourceAsStream(propFile)) {
				// 使用properties对象加载输入流
				prop.load(in);
			}
			// 获取所有key:value对iterator
			Set<Object> set = prop.keySet();
			// preProp is rebuilt from all of prop, including keys left over from earlier loads.
			preProp.clear();
			Iterator<Object> it = set.iterator();
			while (it.hasNext()) {
				String entity = (String) it.next();
				String value = prop.getProperty(entity);
				preProp.put(entity, value);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public String getConfigString(final String entry) {
		return getConfigString(entry, null);
	}
	
	public String getConfigString(final String entry, String defValue) {
		return prop.getProperty(entry, defValue);
	}

	public int getConfigInt(final String entry) {
		return getConfigInt(entry, 0);
	}

	/**
	 * A missing or empty value gives defValue, but a non-numeric value makes Integer.parseInt
	 * throw NumberFormatException to the caller.
	 */
	public int getConfigInt(final String entry, int defValue) {
		String value = getConfigString(entry);
		if (value == null || value.equals(""))
			return defValue;
		else
			return Integer.parseInt(value);
	}
}
