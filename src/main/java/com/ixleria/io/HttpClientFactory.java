package com.ixleria.io;

import org.apache.commons.httpclient.HttpClient;

/**
 * Hands out HTTP clients set up for this installation.
 */
public class HttpClientFactory {

	/**
	 * Returns a new client with its own connection manager, so a caller may change its parameters
	 * (for example the connection timeout) without touching other callers. The proxy named by the
	 * standard http.proxyHost and http.proxyPort system properties is used when set.
	 */
	public static HttpClient getHttpClient() {
		HttpClient client = new HttpClient();
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0)
			client.getHostConfiguration().setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		return client;
	}

}
