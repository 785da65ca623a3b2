/*
 * Checks the statistics, the finished-sport list and the track map against data seeded on the
 * server. The sport helper uploads a start, optional track points and an end for one user. Each
 * test then logs that user in, builds the screen and waits for the server data to arrive. The
 * list's adapter holds a header at position 0 and a footer at its last position, so sport rows
 * start at position 1.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.alnevia.sportrecord.activity.HistoryActivity;
import com.alnevia.sportrecord.activity.SportHistoryRecordActivity;
import com.alnevia.sportrecord.activity.SportHistoryRecordMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The sport statistics, the list of finished sports and one track on the map */
public class SportHistoryTest extends AppTest {

	/** A finished sport on the server, with its points "time,longitude,latitude" */
	private static void sport(String phone, String cookie, String start, String end, String mileage, String... points)
			throws Exception {
		// The start goes first and the end, carrying the mileage, last, so the points are uploaded
		// while the sport is open.
		call("dataUpload", cookie, "userid", phone, "date", start, "flag", "0");
		if (points.length > 0) {
			// Each point gets a trailing field 0: the join puts ,0; between points and the final
			// ,0 ends the last one. For example t1,116.4,39.9 and t2,116.4,39.905 become
			// t1,116.4,39.9,0;t2,116.4,39.905,0.
			call("bpup", cookie, "data", String.join(",0;", points) + ",0");
		}
		call("dataUpload", cookie, "userid", phone, "date", end, "flag", "1", "mileage", mileage);
	}

	@Test
	public void theStatisticsCountMySports() throws Exception {
		String phone = register("小梁", "1", "");
		String cookie = session(phone);
		sport(phone, cookie, "2026-12-01 07:00:00", "2026-12-01 07:30:00", "3.5");
		sport(phone, cookie, "2026-12-01 17:00:00", "2026-12-01 17:20:00", "2");
		sport(phone, cookie, "2026-12-02 07:00:00", "2026-12-02 07:10:05", "1.25");
		logIn(phone);
		Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// Three sports on two days give a count of 3 and 2 days. Mileage is 3.5 + 2 + 1.25 = 6.75,
		// and time is 30 min + 20 min + 10 min 5 s = 01:00:05.
		waitFor(() -> "3".equals(text(history, R.id.history_daka)));
		assertEquals("2", text(history, R.id.history_day));
		assertEquals("6.75", text(history, R.id.history_mil));
		assertEquals("01:00:05", text(history, R.id.history_time));
	}

	@Test
	public void aFinishedSportOpensOnTheMapWithItsStartEndLineAndCalories() throws Exception {
		String phone = register("小宋", "1", "");
		String cookie = session(phone);
		sport(phone, cookie, "2026-12-03 07:00:00", "2026-12-03 07:30:00", "1.11", "2026-12-03 07:00:10,116.4,39.9",
				"2026-12-03 07:10:00,116.4,39.905", "2026-12-03 07:29:50,116.4,39.91");
		logIn(phone);
		Activity list = Robolectric.buildActivity(SportHistoryRecordActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.sporthistory_listview);
		// A count of 3 is the header, the one sport and the footer.
		waitFor(() -> listView.getCount() == 3);
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals("1.11千米", ((TextView) row.findViewById(R.id.mileage)).getText().toString());
		// Robolectric records the started intent, so the map screen is built from it by hand.
		listView.performItemClick(row, 1, 1);
		Intent open = waitForStarted(list);

		Activity track = Robolectric.buildActivity(SportHistoryRecordMapActivity.class, open).setup().get();
		BaiduMap map = ((MapView) track.findViewById(R.id.bmapView)).getMap();
		// Three overlays, in order: start marker, end marker, then the line through all three
		// points. The start marker sits at the first point, latitude 39.9, and the end marker at
		// the last, 39.91.
		waitFor(() -> map.getOverlays().size() == 3);
		MarkerOptions start = (MarkerOptions) map.getOverlays().get(0);
		assertEquals(R.drawable.start, start.getIcon().getResourceId());
		assertEquals(39.9, start.getPosition().latitude, 1e-9);
		MarkerOptions end = (MarkerOptions) map.getOverlays().get(1);
		assertEquals(R.drawable.end, end.getIcon().getResourceId());
		assertEquals(39.91, end.getPosition().latitude, 1e-9);
		assertEquals(3, ((PolylineOptions) map.getOverlays().get(2)).getPoints().size());
		// The time is the sport's 07:00 to 07:30 span and the length is the uploaded mileage.
		assertEquals("00:30:00", text(track, R.id.time));
		assertEquals("1.11", text(track, R.id.length));
		assertEquals("77.70", text(track, R.id.daka));
	}

	@Test
	public void aTrackOfOnePointShowsItsToast() throws Exception {
		String phone = register("小唐", "1", "");
		String cookie = session(phone);
		sport(phone, cookie, "2026-12-04 07:00:00", "2026-12-04 07:05:00", "0", "2026-12-04 07:01:00,116.4,39.9");
		logIn(phone);
		// The intent is built by hand with start, end and length extras. With a single point in
		// that range the screen shows the one-point toast.
		Intent open = new Intent().putExtra("startdate", "2026-12-04 07:00:00").putExtra("enddate", "2026-12-04 07:05:00")
				.putExtra("length", "0");
		Robolectric.buildActivity(SportHistoryRecordMapActivity.class, open).setup();
		waitForToast(string(R.string.one_point));
	}

	@Test
	public void theListLoadsMoreSportsFromTheFooter() throws Exception {
		String phone = register("小许", "1", "");
		String cookie = session(phone);
		// Sixteen sports on November 1 to 16, one more than the first page holds.
		for (int day = 1; day <= 16; day++) {
			String date = String.format("2026-11-%02d", day);
			sport(phone, cookie, date + " 07:00:00", date + " 07:30:00", "1");
		}
		logIn(phone);
		Activity list = Robolectric.buildActivity(SportHistoryRecordActivity.class).setup().get();
		ListView listView = (ListView) list.findViewById(R.id.sporthistory_listview);
		// 17 is fifteen rows plus header and footer, with the newest, November 16, first.
		waitFor(() -> listView.getCount() == 17);
		View newest = listView.getAdapter().getView(1, null, listView);
		assertEquals("开始时间：2026-11-16 07:00:00", ((TextView) newest.findViewById(R.id.startdate)).getText().toString());
		// Clicking the footer loads the remaining sport. The count grows by one and position 16,
		// the last row, is the oldest, November 1.
		listView.getAdapter().getView(listView.getCount() - 1, null, listView).performClick();
		waitFor(() -> listView.getCount() == 18);
		View oldest = listView.getAdapter().getView(16, null, listView);
		assertEquals("开始时间：2026-11-01 07:00:00", ((TextView) oldest.findViewById(R.id.startdate)).getText().toString());
	}
}
