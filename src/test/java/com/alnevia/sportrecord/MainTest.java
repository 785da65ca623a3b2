/*
 * Checks MainActivity, which hosts each tab's activity in its LocalActivityManager. A click on a
 * tab's layout swaps the current child activity, shows that tab's pressed icon and turns its label
 * green. It also checks the update dialog shown after start, and that Back goes to the home screen
 * without finishing.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.NoticeActivity;
import com.alnevia.sportrecord.activity.RankActivity;
import com.alnevia.sportrecord.activity.SelfInfoActivity;
import com.alnevia.sportrecord.activity.SportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs, the update check and Back */
public class MainTest extends AppTest {

	/**
	 * logIn leaves the new user saved, so the MainActivity built next starts logged in. The intent
	 * it returns is not used.
	 */
	static MainActivity openMain() throws Exception {
		logIn(register("小孙", "1", ""));
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void assertTab(MainActivity main, int tab, int icon, int label, int pressed, Class<?> shown) {
		click(main, tab);
		assertEquals(shown, main.getLocalActivityManager().getCurrentActivity().getClass());
		// getCreatedFromResId tells which drawable resource the icon was loaded from.
		assertEquals(pressed, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getResources().getColor(R.color.green), ((TextView) main.findViewById(label)).getCurrentTextColor());
	}

	@Test
	public void eachTabShowsItsActivityAndMarksItsIcon() throws Exception {
		MainActivity main = openMain();
		// The sport tab is shown first, before any click.
		assertEquals(SportActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		assertTab(main, R.id.main_ll_rank, R.id.main_iv_rank, R.id.main_tv_rank, R.drawable.main_rank_press, RankActivity.class);
		// Leaving the sport tab puts its normal icon back.
		assertEquals(R.drawable.main_sport_normal,
				shadowOf(((ImageView) main.findViewById(R.id.main_iv_sport)).getDrawable()).getCreatedFromResId());
		assertTab(main, R.id.main_ll_notice, R.id.main_iv_notice, R.id.main_tv_notice, R.drawable.main_notice_press, NoticeActivity.class);
		assertTab(main, R.id.main_ll_selfinfo, R.id.main_iv_selfinfo, R.id.main_tv_selfinfo, R.drawable.main_selfinfo_press,
				SelfInfoActivity.class);
		assertTab(main, R.id.main_ll_sport, R.id.main_iv_sport, R.id.main_tv_sport, R.drawable.main_sport_press, SportActivity.class);
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateDialogWhoseButtonOpensTheDownload() throws Exception {
		MainActivity main = openMain();
		// The version check answers over the network, so this polls. Requiring the title view
		// keeps any other dialog from satisfying the wait.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_title) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		// The title is the findUpdate text followed by the version the server offers.
		assertEquals(string(R.string.findUpdate) + "2.8", ((TextView) update.findViewById(R.id.dialog_notice_title)).getText().toString());
		update.findViewById(R.id.dialog_notice_confirm).performClick();
		// No wait is needed here, because the button starts the download view in the same click.
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().endsWith("/download/sportrecord-2.8.apk"));
		assertTrue(!update.isShowing());
	}

	@Test
	public void backGoesToTheLauncher() throws Exception {
		MainActivity main = openMain();
		// onKeyDown is called directly. Back starts a home-category intent and leaves the activity
		// open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!main.isFinishing());
		// Any key other than Back is not consumed, so onKeyDown returns false.
		assertTrue(!main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
