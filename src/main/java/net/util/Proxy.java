package net.util;

/**
 * An HTTP proxy: whether it is used, its host and its port.
 */
public class Proxy {

	private boolean enabled;
	private String host;
	private int port;

	public Proxy(boolean enabled, String host, int port) {
		this.enabled = enabled;
		this.host = host;
		this.port = port;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
