/*
 * Static helpers: date strings from the current clock in Locale.US, arithmetic on such strings,
 * the length of a track of map points, system-service checks, dialog and keyboard handling, and
 * leaving or closing the app. exit reaches only activities that registered with
 * SportRecordApplication.addActivity.
 */
package com.alnevia.sportrecord.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.model.LatLng;
import com.alnevia.sportrecord.activity.SportRecordApplication;
import com.alnevia.sportrecord.view.ProgressDialog;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Util {

	private static final double EARTH_RADIUS_KM = 6371.0;

	/**
	 * A fresh SimpleDateFormat on each call avoids sharing one across threads, which
	 * SimpleDateFormat does not support; Locale.US keeps the digits Western.
	 */
	private static String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date());
	}

	/** yyyy-MM-dd */
	public static String today() {
		return format("yyyy-MM-dd");
	}

	/** yyyy-MM-dd HH:mm:ss, the form the server and the lists read back */
	public static String now() {
		return format("yyyy-MM-dd HH:mm:ss");
	}

	/** HH:mm */
	public static String currentTime() {
		return format("HH:mm");
	}

	/** HH:mm:ss */
	public static String currentTimeHMS() {
		return format("HH:mm:ss");
	}

	/** Milliseconds from start to end, both yyyy-MM-dd HH:mm:ss; 0 when either can't be read */
	public static long timeDiff(String start, String end) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			// Negative when end precedes start; two times ten minutes apart give 600000.
			return df.parse(end).getTime() - df.parse(start).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Minutes of the day of an HH:mm time */
	public static int parseTimeStringToInt(String time) {
		String[] parts = time.split(":");
		// E.g. "07:30" gives 7 * 60 + 30 = 450; a string without a colon throws
		// ArrayIndexOutOfBoundsException, a non-number NumberFormatException.
		return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
	}

	/** HH:mm:ss of a number of seconds */
	public static String secToTime(long seconds) {
		// E.g. 3725 seconds gives 01:02:05; hours do not wrap at 24, so 90000 gives 25:00:00.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** Length in kilometres, to two decimals, of the line through the points */
	public static double getDistance(List<LatLng> points) {
		double km = 0;
		for (int i = 1; i < points.size(); i++) {
			LatLng a = points.get(i - 1);
			LatLng b = points.get(i);
			double dLat = Math.toRadians(b.latitude - a.latitude);
			double dLng = Math.toRadians(b.longitude - a.longitude);
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
					* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			// Haversine distance of each consecutive pair on a 6371 km sphere, e.g. two points one
			// degree of latitude apart on one meridian add 6371 * π / 180 ≈ 111.19 km; fewer than
			// two points leave 0.
			km += 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(h));
		}
		// E.g. 1.2345 km comes back as 1.23.
		return new BigDecimal(km).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static boolean isGPSEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showLoading(ProgressDialog progressDialog) {
		// Both helpers accept null and skip a dialog already in the wanted state, so repeated
		// calls do nothing more.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void dismissLoading(ProgressDialog progressDialog) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** Back to the home screen, the app staying as it is */
	public static void goToLaucher(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Closes every activity of the app */
	public static void exit(Context context) {
		List<Activity> activities = SportRecordApplication.getInstance().getActivityList();
		for (Activity activity : activities) {
			// Skips activities already finishing; the list is then emptied so a later call does
			// not walk finished activities.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
