/*
 * Holds a static handle to the running Application, which getInstance hands out, plus the list of
 * opened activities and the last stored location that other classes read through it. onCreate also
 * gives the shared HTTP client a persistent cookie store before any request is made.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.app.Application;

import com.baidu.location.BDLocation;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;

import java.util.LinkedList;
import java.util.List;

public class SportRecordApplication extends Application {

	private static SportRecordApplication instance;
	/** The opened activities, closed together by Util.exit */
	private List<Activity> activityList = new LinkedList<Activity>();
	private BDLocation bdLocation;

	@Override
	public void onCreate() {
		super.onCreate();
		// Until this runs, getInstance returns null, so Util.exit and addActivity callers depend
		// on onCreate having run first.
		instance = this;
		// keeps the login's session cookie for every later call
		SingleAsyncHttpClient.getAsyncHttpClient().setCookieStore(new PersistentCookieStore(this));
	}

	public static SportRecordApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public List<Activity> getActivityList() {
		return activityList;
	}

	public BDLocation getBdLocation() {
		return bdLocation;
	}

	public void setBdLocation(BDLocation bdLocation) {
		this.bdLocation = bdLocation;
	}
}
