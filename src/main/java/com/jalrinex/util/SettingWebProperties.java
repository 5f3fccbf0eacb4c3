/*
 * Reads testkey from setting-web.properties through PropConfig once, when the class is first used;
 * testkey stays null if loading fails.
 */
package com.jalrinex.util;

public class SettingWebProperties {
	
	public static String testkey;
	
	private static PropConfig propConfig = PropConfig.loadConfig("setting-web.properties");
	
	static {
		if (null != propConfig) {
			testkey = propConfig.getConfigString("testkey");
		}
	}
}
