package com.ixnevex.android.framework.proxy;

/**
 * The address of a server: host, port and path. It is built from the transport configuration
 * and read by the HTTP and TCP connections.
 */
public final class ConnectionDescription {
	private final String host;
	private final int port;
	private final String path;

	public ConnectionDescription(final String host, final int port, final String path) {
		this.host = host;
		this.port = port;
		this.path = path;
	}

	public final String getHost() {
		return this.host;
	}

	public final int getPort() {
		return this.port;
	}

	public final String getPath() {
		return this.path;
	}
}
