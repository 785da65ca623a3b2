/*
 * Wraps one private SharedPreferences file, named at construction, with string and int reads that
 * fall back to defaults and writes that commit on every call.
 */
package com.alnevia.sportrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

	private SharedPreferences sp;

	public SharedPreferencesHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The saved string, or "" when none */
	public String getValue(String key) {
		return sp.getString(key, "");
	}

	/** The saved int, or 0 when none */
	public int getIntValue(String key) {
		return sp.getInt(key, 0);
	}

	public void putValue(String key, String value) {
		// commit blocks until the change is stored, unlike apply.
		sp.edit().putString(key, value).commit();
	}

	public void putValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void removeByKey(String key) {
		sp.edit().remove(key).commit();
	}

	public void removeAll() {
		sp.edit().clear().commit();
	}
}
