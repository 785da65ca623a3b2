/*
 * Drives the sport screen with simulated GPS fixes, network states and clock changes, then checks
 * the map overlays, the shown figures, the saved preferences, the pending track file and the
 * server. Fixes go through the shadow LocationManager, and the main looper is idled so the screen
 * handles each one before the next assertion. clockAt shifts the JVM's default time zone so the
 * device clock reads a chosen hour, and the @After hook puts the zone back for the next test. Time
 * strings use yyyy-MM-dd HH:mm:ss in that default zone, so at and plus follow the moved clock.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.SportActivity;
import com.alnevia.sportrecord.util.MyLog;
import com.alnevia.sportrecord.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Recording a sport on the map, its uploads, the pending queue and the driver's hours */
public class SportTest extends AppTest {

	/**
	 * Captured once when the class loads, before any test moves the zone.
	 */
	private static final TimeZone zone = TimeZone.getDefault();
	/**
	 * Counts fixes so each gets a later elapsed-realtime stamp, 10 s apart.
	 */
	private long fixes;

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Moves the device's clock, by its time zone, to the given time of day on today's UTC date, so times keep their order */
	private static void clockAt(int hour, int minute) {
		// Minutes since UTC midnight, e.g. 190 at 03:10 UTC; clockAt(12, 0) then sets an offset of
		// 720 - 190 = 530 minutes, so local time reads 12:00. The offset may be negative, e.g.
		// -450 minutes for 07:30 at 15:00 UTC.
		long now = new Date().getTime() / 60000 % 1440;
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * 60 + minute - now) * 60000, "device"));
	}

	private static Date at(String time) throws Exception {
		// Parses in the current default zone, so after clockAt the string is read as device time.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
	}

	private static String plus(String time, int seconds) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(at(time).getTime() + seconds * 1000L));
	}

	/** A GPS fix of the device, taken at the given time */
	private void fix(double latitude, double longitude, String time) throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(at(time).getTime());
		// Increasing elapsed times keep each fix newer than the one before.
		location.setElapsedRealtimeNanos(++fixes * 10_000_000_000L);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		// Runs the main looper so listeners have handled the fix before the caller checks the
		// screen.
		idle();
	}

	private static BaiduMap map(Activity sport) {
		return ((MapView) sport.findViewById(R.id.sport_bmapsView)).getMap();
	}

	private static boolean running(Activity sport) {
		// A visible end panel is taken as a sport in progress.
		return sport.findViewById(R.id.sport_ll_end_show).getVisibility() == View.VISIBLE;
	}

	private static Activity openSport(String phone) throws Exception {
		logIn(phone);
		Activity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		// Non-empty air-quality text marks the screen's first load as done.
		waitFor(() -> text(sport, R.id.sport_tv_air_quality).length() > 0);
		return sport;
	}

	private static void setNetwork(NetworkInfo.State wifi, NetworkInfo.State mobile) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, wifi);
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, mobile);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		// The mobile network is active when connected, otherwise wifi when connected, otherwise
		// there is no active network.
		shadowOf(manager).setActiveNetworkInfo(mobile == NetworkInfo.State.CONNECTED ? mobileInfo
				: wifi == NetworkInfo.State.CONNECTED ? wifiInfo : null);
	}

	@Test
	public void aRecordedSportReachesTheServerWithItsTrack() throws Exception {
		String phone = register("小林", "1", "");
		logIn(phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The sport screen is MainActivity's current child activity, so it is taken from the
		// LocalActivityManager.
		Activity sport = main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> "良".equals(text(sport, R.id.sport_tv_air_quality)));
		assertEquals("北京", text(sport, R.id.sport_tv_length_from));

		// This fix, before starting, only centres the map and sets the location marker.
		fix(39.900, 116.400, Util.now());
		assertEquals(39.900, map(sport).getMapStatus().target.latitude, 1e-9);
		assertEquals(116.400, map(sport).getLocationData().longitude, 1e-9);

		while (System.currentTimeMillis() % 1000 > 300) {
			Thread.sleep(10); // the start that is sent and the one that is saved fall in one second
		}
		click(sport, R.id.sport_btn_start);
		waitFor(() -> running(sport));
		assertEquals(string(R.string.end), text(sport, R.id.sport_btn_start));
		// The start time the app saved is reused for the fix times, so every fix falls inside the
		// sport.
		String start = saved().getValue("starttime");
		fix(39.900, 116.400, start);
		fix(39.905, 116.400, plus(start, 1));
		fix(39.910, 116.400, plus(start, 2));
		// Three fixes 0.005 degrees of latitude apart, 0.01 degrees in all, make about 1.11 km.
		assertEquals("1.11", text(sport, R.id.sport_tv_mil));
		assertEquals("0.07", text(sport, R.id.sport_tv_gs));
		// During the sport the line is overlay 0 and the start marker overlay 1, at the first fix.
		PolylineOptions line = (PolylineOptions) map(sport).getOverlays().get(0);
		assertEquals(3, line.getPoints().size());
		assertEquals(R.drawable.start, ((MarkerOptions) map(sport).getOverlays().get(1)).getIcon().getResourceId());
		assertEquals(39.900, ((MarkerOptions) map(sport).getOverlays().get(1)).getPosition().latitude, 1e-9);

		// Waits until the clock has passed the last fix, so the end time is not earlier than any
		// point.
		waitFor(() -> Util.now().compareTo(plus(start, 2)) >= 0);
		click(sport, R.id.sport_btn_start);
		waitFor(() -> !running(sport) && "1.11".equals(text(sport, R.id.sport_tv_length)));
		// Ending clears the saved track and the overlays, and the length field shows the final
		// mileage.
		assertEquals("", saved().getValue("trackData"));
		assertTrue(map(sport).getOverlays().isEmpty());
		assertEquals("0.22", text(sport, R.id.sport_tv_emissions));

		String cookie = session(phone);
		// The newest track comes first on page 1. Its points come back newest first: point 0 is
		// the last fix, with latitude 39.91 at index 1 of location.
		JSONObject track = call("getUserTrack", cookie, "page", "1", "limit", "15").getJSONArray("response").getJSONObject(0);
		assertEquals("1.11", track.getString("mileage"));
		assertEquals(start, track.getString("startdate"));
		JSONArray points = call("yyGpsLocation", cookie, "user_id", phone, "start_date", start, "end_date",
				track.getString("enddate")).getJSONArray("response");
		assertEquals(3, points.length());
		assertEquals(39.910, points.getJSONObject(0).getJSONArray("location").getDouble(1), 1e-9);
		// Every point was uploaded, so nothing is left in the pending file.
		assertNull(MyLog.readTrackLocation());
	}

	@Test
	public void aDriverStartsOnlyInHisHoursAndIsStoppedOutsideThem() throws Exception {
		// Kind 2 with a company name registers a driver, whose start is bound to set hours.
		Activity sport = openSport(register("司机老张", "2", "公交公司"));
		// Noon is outside the driver's hours, so start is refused with a toast.
		clockAt(12, 0);
		click(sport, R.id.sport_btn_start);
		waitForToast(string(R.string.track_time_notice));
		assertTrue(!running(sport));

		clockAt(7, 30);
		click(sport, R.id.sport_btn_start);
		waitFor(() -> running(sport));
		// At 20:30, while running, the next fix stops the sport and clears sportflag.
		clockAt(20, 30);
		fix(39.9, 116.4, Util.now());
		waitFor(() -> !running(sport));
		assertEquals(0, saved().getIntValue("sportflag"));
	}

	@Test
	public void fixesThatCannotBeUploadedWaitInThePendingFileUntilTheNetworkReturns() throws Exception {
		String phone = register("小何", "1", "");
		Activity sport = openSport(phone);
		click(sport, R.id.sport_btn_start);
		waitFor(() -> running(sport));
		String start = saved().getValue("starttime");

		// With both networks down, fixes are appended to the pending file as
		// time,longitude,latitude,0; entries.
		setNetwork(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		fix(39.900, 116.400, start);
		fix(39.905, 116.400, plus(start, 1));
		assertEquals(start + ",116.4,39.9,0;" + plus(start, 1) + ",116.4,39.905,0;", MyLog.readTrackLocation());

		setNetwork(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
		// The connectivity broadcast makes the app send the pending points. The server is polled
		// until they appear, after which the file must be empty.
		sport.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String cookie = session(phone);
		waitFor(() -> call("yyGpsLocation", cookie, "user_id", phone, "start_date", start, "end_date", plus(start, 1))
				.optJSONArray("response") != null);
		assertEquals(2, call("yyGpsLocation", cookie, "user_id", phone, "start_date", start, "end_date", plus(start, 1))
				.getJSONArray("response").length());
		assertNull(MyLog.readTrackLocation());
	}

	@Test
	public void aSportStillRunningIsResumedWithItsTrackAndTimeAndHoldsTheWakeLock() throws Exception {
		String phone = register("小罗", "1", "");
		logIn(phone);
		// Saved state as left by a running sport: flag 1, a start ten minutes back, and two track
		// points stored latitude first, unlike the pending file.
		saved().putValue("sportflag", 1);
		saved().putValue("starttime", plus(Util.now(), -600));
		saved().putValue("trackData", "39.9,116.4;39.905,116.4;");
		Activity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		assertTrue(running(sport));
		// The chronometer base is set back by the saved elapsed time, 600 s within a 2 s margin.
		long elapsed = SystemClock.elapsedRealtime() - ((Chronometer) sport.findViewById(R.id.sport_chronometer)).getBase();
		assertEquals(600_000, elapsed, 2000);
		idle();
		// The two stored points, 0.005 degrees apart, give 0.56 km. The new fix below extends the
		// line to three points and 1.11 km.
		assertEquals("0.56", text(sport, R.id.sport_tv_mil));
		assertEquals(2, ((PolylineOptions) map(sport).getOverlays().get(0)).getPoints().size());

		fix(39.910, 116.4, Util.now());
		assertEquals(3, ((PolylineOptions) map(sport).getOverlays().get(0)).getPoints().size());
		assertEquals("1.11", text(sport, R.id.sport_tv_mil));

		// Screen off takes the wake lock and screen on releases it.
		sport.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(SportActivity.wakeLock.isHeld());
		sport.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle();
		assertTrue(!SportActivity.wakeLock.isHeld());
	}

	@Test
	public void theMapButtonsMoveTheMapAndTheGpsDialogOffersTheSettings() throws Exception {
		logIn(register("小高", "1", ""));
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, the screen opens a dialog at once; its confirm button opens the location
		// settings and closes the dialog.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Activity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
		Dialog gps = ShadowDialog.getLatestDialog();
		gps.findViewById(R.id.dialog_gps_confirm).performClick();
		assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(sport).getNextStartedActivity().getAction());
		assertTrue(!gps.isShowing());

		// The map starts at its maximum zoom; zoom out lowers it by 0.5 and zoom in restores it.
		float max = map(sport).getMaxZoomLevel();
		click(sport, R.id.sport_iv_zoomout);
		assertEquals(max - 0.5f, map(sport).getMapStatus().zoom, 1e-6);
		click(sport, R.id.sport_iv_zoomin);
		assertEquals(max, map(sport).getMapStatus().zoom, 1e-6);

		fix(39.900, 116.400, Util.now());
		// The map is moved elsewhere first, so the location button must bring it back to the last
		// fix.
		map(sport).animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(new LatLng(30, 110)).build()));
		click(sport, R.id.sport_iv_location);
		assertEquals(39.900, map(sport).getMapStatus().target.latitude, 1e-9);
	}
}
