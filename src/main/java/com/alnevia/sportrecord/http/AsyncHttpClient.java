package com.alnevia.sportrecord.http;

import android.content.Context;

import java.util.List;

import org.apache.http.Header;

/**
 * loopj's client, with the overloads that take the cookie headers as the List that
 * CookieSpecBase.formatCookies returns.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public void post(Context context, String url, List<Header> headers, RequestParams params,
			String contentType, JsonHttpResponseHandler responseHandler) {
		post(context, url, headers.toArray(new Header[headers.size()]), params, contentType, responseHandler);
	}

	public void get(Context context, String url, List<Header> headers, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		get(context, url, headers.toArray(new Header[headers.size()]), params, responseHandler);
	}
}
