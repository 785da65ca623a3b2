/*
 * Checks the notice tab: its list loads from the server, and load-more on the footer adds nothing
 * when the server has no more. Tapping a notice opens NoticeInfoActivity. Its WebView loads the
 * notice's URL, with the app's JSESSIONID cookie set for that URL in CookieManager.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.NoticeInfoActivity;
import com.alnevia.sportrecord.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The notices and one notice's page */
public class NoticeTest extends AppTest {

	@Test
	public void theNoticesOpenTheirPagesWithTheSessionCookie() throws Exception {
		logIn(register("小韩", "1", ""));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_ll_notice);
		Activity notices = main.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) notices.findViewById(R.id.notice_listview);
		// Five rows, counting the row before the notices and the footer at the end. The newest
		// notice sits at index 1.
		waitFor(() -> list.getCount() == 5);
		View newest = list.getAdapter().getView(1, null, list);
		assertEquals("驾驶员安全行车提醒", ((TextView) newest.findViewById(R.id.notice_item_title)).getText().toString());
		assertEquals("后勤处", ((TextView) newest.findViewById(R.id.notice_item_username)).getText().toString());
		assertEquals("2025-03-18", ((TextView) newest.findViewById(R.id.notice_item_time)).getText().toString());

		// The footer's load-more finds nothing new, so the footer goes back to its normal hint and
		// the count stays at 5.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText()
				.toString().equals(string(R.string.xlistview_footer_hint_normal)));
		assertEquals(5, list.getCount());

		list.performItemClick(newest, 1, 1);
		Intent open = waitForStarted(notices);
		String url = open.getStringExtra("url");
		Activity page = Robolectric.buildActivity(NoticeInfoActivity.class, open).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.noticeinfo_webview)).getLastLoadedUrl());
		// The page's session cookie is the app's JSESSIONID, copied in for the notice's URL.
		assertTrue(CookieManager.getInstance().getCookie(url).startsWith("JSESSIONID="));
		assertEquals(string(R.string.notice_title), ((TextView) page.findViewById(R.id.include_tv_title)).getText().toString());

		// With the stored cookies cleared, the page still loads the same URL, so a missing cookie
		// does not stop loading.
		new PersistentCookieStore(notices).clear();
		page = Robolectric.buildActivity(NoticeInfoActivity.class, open).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.noticeinfo_webview)).getLastLoadedUrl());
	}
}
