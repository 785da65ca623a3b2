/*
 * Adds nothing to loopj's handler; the app's AsyncHttpClient overloads take this type.
 */
package com.alnevia.sportrecord.http;

public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
