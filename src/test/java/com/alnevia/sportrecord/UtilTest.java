package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;

import com.baidu.mapapi.model.LatLng;
import com.alnevia.sportrecord.util.Util;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance and time arithmetic that the sport screens rest on */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void theDistanceIsTheLengthOfTheLineInKilometres() {
		assertEquals(0, Util.getDistance(Collections.<LatLng>emptyList()), 0);
		assertEquals(0, Util.getDistance(Arrays.asList(new LatLng(39.9, 116.4))), 0);
		// 0.01 degree of latitude is 1.11 km; there and back is twice that
		assertEquals(1.11, Util.getDistance(Arrays.asList(new LatLng(39.9, 116.4), new LatLng(39.91, 116.4))), 0);
		assertEquals(2.22, Util.getDistance(Arrays.asList(new LatLng(39.9, 116.4), new LatLng(39.91, 116.4),
				new LatLng(39.9, 116.4))), 0);
		// 1 degree of longitude at 60 degrees north is half of one at the equator
		assertEquals(55.6, Util.getDistance(Arrays.asList(new LatLng(60, 10), new LatLng(60, 11))), 0.05);
	}

	@Test
	public void timesAreReadAndWrittenAsTheScreensShowThem() {
		assertEquals(90_061_000, Util.timeDiff("2026-12-16 07:00:00", "2026-12-17 08:01:01"));
		assertEquals(0, Util.timeDiff("", "2026-12-17 08:01:01"));
		assertEquals(360, Util.parseTimeStringToInt("06:00"));
		assertEquals(20 * 60 + 1, Util.parseTimeStringToInt("20:01"));
		assertEquals("00:00:59", Util.secToTime(59));
		assertEquals("27:46:40", Util.secToTime(100_000));
		assertEquals(19, Util.now().length());
		assertEquals(Util.today(), Util.now().substring(0, 10));
	}
}
