/*
 * Lazily creates one shared AsyncHttpClient on the first call, then returns that same instance on
 * every later call.
 */
package com.alnevia.sportrecord.http;

public class SingleAsyncHttpClient {
	private static AsyncHttpClient asyncHttpClient = null;

	public static AsyncHttpClient getAsyncHttpClient() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
		}
		return asyncHttpClient;
	}
}
