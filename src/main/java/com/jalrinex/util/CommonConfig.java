/*
 * Static access to settings from one properties file, loaded once when the class is initialised.
 */
package com.jalrinex.util;

/**
 * setting-web.properties 中的公共配置
 */
public class CommonConfig {

	public static String CURRENT_SYSTEM;
	public static String CAS_CLIENT_REDIRECT_DEFAULT_URL;

	/**
	 * Declared before the static block so it is loaded first, since static initialisers run in
	 * text order.
	 */
	private static PropConfig propConfig = PropConfig.loadConfig("setting-web.properties");

	static {
		// If loading returns null, both fields stay null.
		if (propConfig != null) {
			CURRENT_SYSTEM = propConfig.getConfigString("current.system");
			CAS_CLIENT_REDIRECT_DEFAULT_URL = propConfig.getConfigString("cas.client.redirect.default.url");
		}
	}

	public static String getConfigString(String key) {
		return propConfig.getConfigString(key);
	}
}
