/*
 * Builds a Proxy from the enabled, host and port settings; a missing or unparsable port setting
 * throws NumberFormatException.
 */
package net.util;

import settings.Settings;

public class ProxySettings {

	public static final String SETTING_ENABLED = "proxyEnabled";
	public static final String SETTING_HOST = "proxyHost";
	public static final String SETTING_PORT = "proxyPort";

	public static Proxy getProxySettings(Settings s) {
		return new Proxy(s.getBoolean(SETTING_ENABLED), s.getString(SETTING_HOST), s.getInt(SETTING_PORT));
	}
}
