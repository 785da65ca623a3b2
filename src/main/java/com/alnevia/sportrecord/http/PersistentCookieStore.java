/*
 * Passes the context straight to loopj's PersistentCookieStore; SportRecordApplication installs
 * one on the shared client.
 */
package com.alnevia.sportrecord.http;

import android.content.Context;

public class PersistentCookieStore extends com.loopj.android.http.PersistentCookieStore {

	public PersistentCookieStore(Context context) {
		super(context);
	}
}
