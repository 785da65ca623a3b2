/*
 * Adds nothing to loopj's RequestParams; the app's AsyncHttpClient overloads take this type.
 */
package com.alnevia.sportrecord.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
