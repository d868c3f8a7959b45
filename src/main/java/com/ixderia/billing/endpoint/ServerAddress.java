/*
 * Immutable host and port pair that renders itself as host:port text or as a URL. The protocol is
 * chosen from the port alone.
 */
package com.ixderia.billing.endpoint;

import java.io.Serializable;

public class ServerAddress implements Serializable {

	/**
	 * Null host and zero port, so toString returns null.
	 */
	public static final ServerAddress EMPTY = new ServerAddress(null, 0);

	private final String host;

	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}


	public Integer getPort() {
		return port;
	}

	public String getAddress() {
		return host;
	}

	public String getProtocol() {
		// Only port 80 maps to http. Every other port, including 0, maps to https.
		switch (port) {
			case 80:
				return "http";
			default:
				return "https";
		}
	}

	public String getUrl() {
		return getProtocol() + "://" + toString() + "/";
	}


	@Override
	public String toString() {
		return host == null ? null : (port > 0 ? host + ":" + port : host);
	}

}
