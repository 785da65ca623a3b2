/*
 * Drives the rank screen against the server through Robolectric: each test seeds users and
 * finished sports with server calls, logs one user in, then clicks through the rank list, its menu
 * popup and the profile screens it opens. The helpers read the list through its adapter. Position
 * 0 is a header and the last position a footer, so the ranking's rows sit between them and row i
 * of rows() is adapter position i + 1. Views are rebuilt with getView on every read, so each check
 * sees the adapter's current data.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.PersonInfoActivity;
import com.alnevia.sportrecord.activity.RankActivity;
import com.alnevia.sportrecord.activity.UserInfoActivity;
import com.alnevia.sportrecord.bean.RankItemBean;
import com.alnevia.sportrecord.view.MyImageShowActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The rankings, following, and another person's profile */
public class RankTest extends AppTest {

	/** A user of the kind with one finished sport of the given kilometres */
	private static String runner(String name, String kind, String km) throws Exception {
		// register's third argument is left empty here. The returned phone number is the id later
		// calls use and the value rank rows are matched on.
		String phone = register(name, kind, "");
		String cookie = session(phone);
		// A sport is opened with flag 0 at 07:00 and closed with flag 1 and the mileage at 08:00.
		// That closing time is what the first test expects in a row's total text, as 12-05
		// 08:00:00.
		call("dataUpload", cookie, "userid", phone, "date", "2026-12-05 07:00:00", "flag", "0");
		call("dataUpload", cookie, "userid", phone, "date", "2026-12-05 08:00:00", "flag", "1", "mileage", km);
		return phone;
	}

	private static ListView list(Activity rank) {
		return (ListView) rank.findViewById(R.id.rank_listview);
	}

	/** The ranking's rows as the list holds them */
	private static List<RankItemBean> rows(Activity rank) {
		List<RankItemBean> rows = new ArrayList<RankItemBean>();
		// Starting at 1 and stopping before the last position skips the header and the footer.
		// With no ranking the count is 3 and the only middle item is the no-data string, which the
		// instanceof check drops, giving an empty list.
		for (int i = 1; i < list(rank).getCount() - 1; i++) {
			Object item = list(rank).getAdapter().getItem(i);
			if (item instanceof RankItemBean) {
				rows.add((RankItemBean) item);
			}
		}
		return rows;
	}

	private static View row(Activity rank, String userid) {
		List<RankItemBean> rows = rows(rank);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getUserid().equals(userid)) {
				// Index i among the rows is adapter position i + 1 because of the header. A new
				// view is built on each call, with no view to recycle.
				return list(rank).getAdapter().getView(i + 1, null, list(rank));
			}
		}
		// Throwing instead of returning null makes a missing user fail at once, with the id in the
		// message.
		throw new AssertionError(userid + " not in the list");
	}

	/** Opens the menu and returns its popup, once the kinds are there */
	private static View menu(Activity rank) throws Exception {
		click(rank, R.id.include_iv_menu);
		// Waiting for isShowing as well as existence keeps an earlier, dismissed popup from being
		// taken for the menu.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	private static String focusText(Activity rank, String userid) {
		return ((TextView) row(rank, userid).findViewById(R.id.rank_item_focus)).getText().toString();
	}

	@Test
	public void followingFromAKindsRankingChangesTheButtonAndTheServer() throws Exception {
		// Both runners share kind 4, so both appear in that kind's ranking, which the menu selects
		// below.
		String friend = runner("跑友", "4", "321.5");
		String me = runner("我自己", "4", "123.4");
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_ll_rank);
		// The rank tab runs as a child activity of MainActivity's LocalActivityManager, so the
		// screen is reached through it.
		Activity rank = main.getLocalActivityManager().getCurrentActivity();
		// A count of 3 is the header, one no-data item and the footer: the ranking first shown has
		// no rows for this user.
		waitFor(() -> list(rank).getCount() == 3);
		assertEquals(string(R.string.no_data), list(rank).getAdapter().getItem(1));

		View popup = menu(rank);
		ListView kinds = (ListView) popup.findViewById(R.id.pop_kind_listView);
		assertEquals(4, kinds.getCount());
		// Position 3 picks the fourth kind. Its name becomes the title, the same text the profile
		// later shows as a kind-4 user's identity.
		kinds.performItemClick(null, 3, 3);
		waitFor(() -> rows(rank).size() >= 2);
		assertEquals("其他", ((TextView) rank.findViewById(R.id.include_tv_title)).getText().toString());
		View mine = row(rank, me);
		// The logged-in user's own row hides the follow button and shows the name in red.
		assertEquals(View.GONE, mine.findViewById(R.id.rank_item_focus).getVisibility());
		assertEquals(rank.getResources().getColor(R.color.red_color), ((TextView) mine.findViewById(R.id.rank_item_name)).getCurrentTextColor());
		// The total joins the mileage, the unit string and the closing time without its year.
		assertEquals("321.5" + string(R.string.mil) + "  |  12-05 08:00:00",
				((TextView) row(rank, friend).findViewById(R.id.rank_item_totle)).getText().toString());

		assertEquals(string(R.string.focus), focusText(rank, friend));
		// The label is polled rather than read at once, because the change follows a request to
		// the server.
		row(rank, friend).findViewById(R.id.rank_item_focus).performClick();
		waitFor(() -> string(R.string.focused).equals(focusText(rank, friend)));
		// attention 1 asks the server for followed users only, and the friend is the one followed.
		JSONArray followed = call("userRanking", session(me), "page", "0", "limit", "10", "attention", "1").getJSONArray("response");
		assertEquals(friend, followed.getJSONObject(0).getString("userid"));

		// The menu's follow entry switches the list to followed users, leaving only the friend.
		// Unfollowing from there must empty the server's followed ranking.
		menu(rank).findViewById(R.id.pop_rank_focus).performClick();
		waitFor(() -> rows(rank).size() == 1);
		assertEquals(friend, rows(rank).get(0).getUserid());
		row(rank, friend).findViewById(R.id.rank_item_focus).performClick();
		waitFor(() -> string(R.string.focus).equals(focusText(rank, friend)));
		assertEquals(0, call("userRanking", session(me), "page", "0", "limit", "10", "attention", "1")
				.getJSONArray("response").length());
	}

	@Test
	public void everyoneOpensAtMyPageWithLaterPagesBelowAndEarlierAbove() throws Exception {
		// Ten runners at 1000 to 1009 km take ranks 1 to 10. That makes the 500 km user eleventh,
		// with the twenty at 0.5 km after.
		for (int i = 0; i < 10; i++) {
			runner("领先" + i, "3", String.valueOf(1000 + i));
		}
		String me = runner("第十一名", "3", "500");
		for (int i = 0; i < 20; i++) {
			runner("落后" + i, "3", "0.5");
		}
		logIn(me);
		Activity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		// The everyone ranking opens at the page holding the logged-in user, so the first row is
		// rank 11, not rank 1.
		menu(rank).findViewById(R.id.pop_rank_all).performClick();
		waitFor(() -> rows(rank).size() == 10);
		assertEquals(string(R.string.rank_all_person), ((TextView) rank.findViewById(R.id.include_tv_title)).getText().toString());
		assertEquals("11", rows(rank).get(0).getCn());
		assertEquals(me, rows(rank).get(0).getUserid());

		// Clicking the footer, the last adapter position, appends the next page. With pages of
		// ten, the second starts at rank 21 and the third at 31.
		list(rank).getAdapter().getView(list(rank).getCount() - 1, null, list(rank)).performClick();
		waitFor(() -> rows(rank).size() > 10);
		assertEquals("21", rows(rank).get(10).getCn());
		list(rank).getAdapter().getView(list(rank).getCount() - 1, null, list(rank)).performClick();
		waitFor(() -> rows(rank).size() > 20);
		assertEquals("31", rows(rank).get(20).getCn());

		// shown is 21 here: ranks 11 to 30 on two full pages plus rank 31 alone.
		int shown = rows(rank).size();
		// A pull of 300 on the list loads the page before the first one shown, here ranks 1 to 10,
		// above the rows. That puts the 1009 km runner on top.
		pull(list(rank), 300);
		waitFor(() -> rows(rank).size() == shown + 10);
		assertEquals("1", rows(rank).get(0).getCn());
		assertEquals("领先9", rows(rank).get(0).getUsername());

		// The header is held before the second pull so its loading text can be watched. With rank
		// 1 already on top there is no earlier page, so the row count and order must not change.
		TextView header = (TextView) list(rank).getAdapter().getView(0, null, list(rank));
		pull(list(rank), 300);
		assertTrue(header.getText().toString().startsWith(string(R.string.loading)));
		waitFor(() -> !header.getText().toString().startsWith(string(R.string.loading)));
		assertEquals(shown + 10, rows(rank).size());
		assertEquals("1", rows(rank).get(0).getCn());
		assertEquals("11", rows(rank).get(10).getCn());
	}

	@Test
	public void aRowOpensThatPersonsProfileReadOnlyAndTheirHeadPicture() throws Exception {
		String other = runner("邻居", "4", "42");
		// The neighbour's head picture is uploaded so the profile has a picture address to hand to
		// the image viewer.
		upload("updatePic", session(other), "headpictrue", 1, "userid", other);
		// The visitor is registered under the same kind 4 and logged in, with no sport of their
		// own.
		logIn(register("访客", "4", ""));
		Activity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
		((ListView) menu(rank).findViewById(R.id.pop_kind_listView)).performItemClick(null, 3, 3);
		waitFor(() -> rows(rank).size() >= 2);
		int index = 0;
		// Finds the neighbour's index among the rows; the click below adds 1 for the header.
		while (!rows(rank).get(index).getUserid().equals(other)) {
			index++;
		}
		list(rank).performItemClick(null, index + 1, 0);
		// Robolectric records the started intent instead of launching it, so the profile is built
		// from that intent by hand and receives its userid extra.
		Intent open = waitForStarted(rank);
		assertEquals(other, open.getStringExtra("userid"));

		Activity person = Robolectric.buildActivity(PersonInfoActivity.class, open).setup().get();
		waitFor(() -> "邻居".equals(((TextView) person.findViewById(R.id.personinfo_name)).getText().toString()));
		// The identity shows the kind's name, the same text as the kind-4 ranking title, and the
		// sex icon is the boy drawable.
		assertEquals("其他", ((TextView) person.findViewById(R.id.personinfo_identity)).getText().toString());
		assertEquals(R.drawable.boy, shadowOf(((ImageView) person.findViewById(R.id.personinfo_sex)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, person.findViewById(R.id.personinfo_tv_totle).getVisibility());

		click(person, R.id.personinfo_info);
		Intent details = waitForStarted(person);
		// flag 1 is what the details screen receives when opened from another person's profile.
		// There, tapping the name row starts nothing, so the details are read-only.
		assertEquals(1, details.getIntExtra("flag", 0));
		Activity info = Robolectric.buildActivity(UserInfoActivity.class, details).setup().get();
		assertEquals("邻居", ((TextView) info.findViewById(R.id.selfinfo_tv_name)).getText().toString());
		info.findViewById(R.id.selfinfo_ll_name).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());

		click(person, R.id.personinfo_logo);
		Intent picture = waitForStarted(person);
		assertEquals(MyImageShowActivity.class.getName(), picture.getComponent().getClassName());
		String url = picture.getStringArrayExtra("IMAGES")[0];
		// The viewer's first image must equal the userheadpictrue field the server returns for
		// that user.
		assertEquals(call("getInfo", null, "userid", other).getJSONObject("response").getString("userheadpictrue"), url);
	}
}
