/*
 * Tests the "me" tab and the screens it opens. These are the profile summary built from server
 * data, editing each detail in UserInfoActivity, changing the password, the settings' update check
 * and logout, and the image viewer. Several tests act as two clients: the app under test, and
 * AppTest's call helper with its own session, which seeds data or reads back what the server
 * holds. Child activities are built by hand from the intents their parents start. Their results
 * are passed back with receiveResult and request code 11.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.FitnesshealthListActivity;
import com.alnevia.sportrecord.activity.HistoryActivity;
import com.alnevia.sportrecord.activity.InitActivity;
import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.MotifyNameActivity;
import com.alnevia.sportrecord.activity.MotifyPasswordActivity;
import com.alnevia.sportrecord.activity.NoticeInfoActivity;
import com.alnevia.sportrecord.activity.SelfInfoActivity;
import com.alnevia.sportrecord.activity.SettingActivity;
import com.alnevia.sportrecord.activity.SignUpActivity;
import com.alnevia.sportrecord.activity.SportHistoryRecordActivity;
import com.alnevia.sportrecord.activity.SportRecordApplication;
import com.alnevia.sportrecord.activity.UserInfoActivity;
import com.alnevia.sportrecord.http.PersistentCookieStore;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.view.MyImageShowActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My profile, editing it, the password, the settings, the image viewer */
public class ProfileTest extends AppTest {

	/** Logs in as a new user and opens the "me" tab */
	private static SelfInfoActivity openSelfInfo(String phone) throws Exception {
		// The profile loads from the server asynchronously, so the helper waits until the name
		// text is filled in before returning the tab.
		logIn(phone);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_ll_selfinfo);
		final SelfInfoActivity self = (SelfInfoActivity) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> ((TextView) self.findViewById(R.id.selfinfo_name)).getText().length() > 0);
		return self;
	}

	@Test
	public void myProfileShowsMeAndMyRouteAndOpensEachEntry() throws Exception {
		String phone = register("小吴", "1", "");
		String cookie = session(phone);
		call("dataUpload", cookie, "userid", phone, "date", "2026-12-01 07:00:00", "flag", "0");
		// The second upload has flag 1 and a mileage of 60, and that 60 appears in the total line
		// checked below.
		call("dataUpload", cookie, "userid", phone, "date", "2026-12-01 08:00:00", "flag", "1", "mileage", "60");
		SelfInfoActivity self = openSelfInfo(phone);
		assertEquals("小吴", text(self, R.id.selfinfo_name));
		// The register helper sent sex "1" and kind "1". These show as the boy icon and the
		// identity text checked next.
		assertEquals(R.drawable.boy, shadowOf(((ImageView) self.findViewById(R.id.selfinfo_sex)).getDrawable()).getCreatedFromResId());
		assertEquals("学生", text(self, R.id.selfinfo_identity));
		assertEquals(View.VISIBLE, self.findViewById(R.id.selfinfo_tv_totle).getVisibility());
		// The total line joins string resources with the mileage and two place names from the
		// server's answer.
		assertEquals(string(R.string.totle_sport) + "60" + string(R.string.mil) + "  " + string(R.string.totle_from) + "廊坊"
				+ string(R.string.foot_at) + "天津", text(self, R.id.selfinfo_tv_totle));

		int[] entries = { R.id.selfinfo_sport_trajectory, R.id.selfinfo_sport_history, R.id.selfinfo_sport_report,
				R.id.selfinfo_sport_signUp, R.id.selfinfo_sport_setting };
		Class<?>[] screens = { SportHistoryRecordActivity.class, HistoryActivity.class, FitnesshealthListActivity.class,
				SignUpActivity.class, SettingActivity.class };
		// Entries and screens are paired by index. waitForStarted takes each started intent off
		// the queue, so each pass sees only its own.
		for (int i = 0; i < entries.length; i++) {
			click(self, entries[i]);
			assertEquals(screens[i].getName(), waitForStarted(self).getComponent().getClassName());
		}

		click(self, R.id.selfinfo_sport_barcode);
		Intent barcode = waitForStarted(self);
		// The barcode entry reuses NoticeInfoActivity with Constants.URL_BARCODE. It shows the
		// rank_search title instead of the notice title.
		assertEquals(Constants.URL_BARCODE, barcode.getStringExtra("url"));
		NoticeInfoActivity page = Robolectric.buildActivity(NoticeInfoActivity.class, barcode).setup().get();
		assertEquals(Constants.URL_BARCODE, shadowOf((WebView) page.findViewById(R.id.noticeinfo_webview)).getLastLoadedUrl());
		assertTrue(CookieManager.getInstance().getCookie(Constants.URL_BARCODE).contains("JSESSIONID"));
		assertEquals(string(R.string.rank_search), text(page, R.id.include_tv_title));
	}

	@Test
	public void editedDetailsReachTheServerAndTheProfile() throws Exception {
		String phone = register("小郑", "1", "");
		SelfInfoActivity self = openSelfInfo(phone);
		click(self, R.id.selfinfo_info);
		Intent toUserInfo = waitForStarted(self);
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, toUserInfo).setup().get();
		// 175 is the height the register helper sent.
		assertEquals("175", text(info, R.id.selfinfo_tv_height));

		// name, through MotifyNameActivity
		click(info, R.id.selfinfo_ll_name);
		Intent toName = waitForStarted(info);
		Activity name = Robolectric.buildActivity(MotifyNameActivity.class, toName).setup().get();
		type(name, R.id.motifyname_et, "郑先生");
		click(name, R.id.motifyname_btn_save);
		waitFor(name::isFinishing);
		shadowOf(info).receiveResult(toName, 11, shadowOf(name).getResultIntent());
		assertEquals("郑先生", text(info, R.id.selfinfo_tv_name));

		// sex, birthday, height
		click(info, R.id.selfinfo_ll_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_girl).performClick();
		waitFor(() -> string(R.string.girl).equals(text(info, R.id.selfinfo_tv_sex)));
		click(info, R.id.selfinfo_ll_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the year of the birthday sent at registration. updateDate takes a
		// zero-based month, so 0 is January and gives 1991-01-02.
		assertEquals(1990, date.getDatePicker().getYear());
		date.updateDate(1991, 0, 2);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1991-01-02".equals(text(info, R.id.selfinfo_tv_birthday)));
		click(info, R.id.selfinfo_ll_height);
		AlertDialog height = ShadowAlertDialog.getLatestAlertDialog();
		// A picker value of 80 must come out as a height of 180, which is 100 above the picker's
		// value.
		find(height.getWindow().getDecorView(), NumberPicker.class).setValue(80);
		height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "180".equals(text(info, R.id.selfinfo_tv_height)));

		// head picture: camera, then crop, then upload
		installMediaProvider();
		click(info, R.id.selfinfo_ll_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseimg_btn_camare).performClick();
		Intent camera = waitForStarted(info);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = cameraPhoto(camera, 0);
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = waitForStarted(info);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop request works on the camera's photo file itself.
		assertEquals(Uri.fromFile(photo), crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
		waitFor(() -> saved().getValue("userheadpictrue").startsWith("file://"));

		// a picture from a picker whose answer has no file path
		click(info, R.id.selfinfo_ll_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.chooseimg_btn_photos).performClick();
		Intent pick = waitForStarted(info);
		// The test media provider answers this URI with a row holding only a display name. With no
		// file path, the app starts no crop.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picked/1")));
		assertNull(shadowOf(info).getNextStartedActivity());

		// getInfo is called without a cookie and reads the details the app sent.
		JSONObject server = call("getInfo", null, "userid", phone).getJSONObject("response");
		assertEquals("郑先生", server.getString("username"));
		assertEquals(string(R.string.girl), server.getString("sex"));
		assertEquals("1991-01-02", server.getString("userbirthday"));
		assertEquals("180", server.getString("height"));
		assertTrue(server.getString("userheadpictrue").startsWith("http://"));

		// Back hands the changed details to the profile
		info.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		shadowOf(self).receiveResult(toUserInfo, 11, shadowOf(info).getResultIntent());
		assertEquals("郑先生", text(self, R.id.selfinfo_name));
		assertEquals(R.drawable.girl, shadowOf(((ImageView) self.findViewById(R.id.selfinfo_sex)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aChangedPasswordIsSavedForTheNextAutomaticLogin() throws Exception {
		String phone = register("小冯", "1", "");
		logIn(phone);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.selfinfo_btn_motify_password);
		Intent toPassword = waitForStarted(setting);
		assertEquals(MotifyPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
		Activity password = Robolectric.buildActivity(MotifyPasswordActivity.class, toPassword).setup().get();

		// An empty old password gives the first hint.
		click(password, R.id.motifypassword_btn_save);
		waitForToast(string(R.string.motifypassword_et_password_text));
		type(password, R.id.motifypassword_et_password, "wrong");
		type(password, R.id.motifypassword_et_newpassword, "new-secret");
		type(password, R.id.motifypassword_et_confirmpassword, "new-secret");
		click(password, R.id.motifypassword_btn_save);
		// A wrong old password gives error1, even though the new and confirm fields match.
		waitForToast(string(R.string.motifypassword_error_text1));
		type(password, R.id.motifypassword_et_password, "pw" + phone);
		type(password, R.id.motifypassword_et_confirmpassword, "other");
		click(password, R.id.motifypassword_btn_save);
		// The right old password with a mismatched confirmation gives error2.
		waitForToast(string(R.string.motifypassword_error_text2));

		type(password, R.id.motifypassword_et_confirmpassword, "new-secret");
		click(password, R.id.motifypassword_btn_save);
		waitFor(password::isFinishing);
		// Success saves the new password locally and closes the screen.
		assertEquals("new-secret", saved().getValue("password"));
		// At the server the old password now fails, with result "0".
		assertEquals("0", call("userLogin", null, "userid", phone, "password", "pw" + phone).getString("result"));
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		// InitActivity logs in on its own with the saved new password and goes straight to
		// MainActivity.
		assertEquals(MainActivity.class.getName(), waitForStarted(init).getComponent().getClassName());
	}

	@Test
	public void settingsCheckForAnUpdateAndLogOut() throws Exception {
		String phone = register("小陈", "1", "");
		logIn(phone);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(setting, R.id.selfinfo_btn_update);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_title) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		assertEquals(string(R.string.findUpdate) + "2.8",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_title)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_notice_cancle).performClick();

		// The session id is read from the app's persistent cookie store. A getMySportsData call
		// with it answers "1" while the session is alive.
		String cookie = new PersistentCookieStore(setting).getCookies().get(0).getValue();
		assertEquals("1", call("getMySportsData", "JSESSIONID=" + cookie).getString("result"));
		click(setting, R.id.selfinfo_btn_exit);
		// Logout clears the saved userid and finishes every activity the application keeps in its
		// list.
		assertEquals("", saved().getValue("userid"));
		for (Activity opened : SportRecordApplication.getInstance().getActivityList()) {
			assertTrue(opened.isFinishing());
		}
		assertTrue(setting.isFinishing());
		// The server ends the session asynchronously, so the test polls until the same cookie gets
		// "0".
		waitFor(() -> "0".equals(call("getMySportsData", "JSESSIONID=" + cookie).getString("result")));
	}

	@Test
	public void theImageViewerShowsTheImagesFromTheGivenPosition() throws Exception {
		Intent show = new Intent(RuntimeEnvironment.getApplication(), MyImageShowActivity.class)
				.putExtra("IMAGES", new String[] { "/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg" })
				.putExtra("IMAGE_POSITION", 1);
		Activity viewer = Robolectric.buildActivity(MyImageShowActivity.class, show).setup().get();
		View root = viewer.findViewById(android.R.id.content);
		TextView index = find(root, TextView.class);
		// Position 1 of three images shows as the index text "2/3". find returns the first
		// TextView in the tree, which is the index.
		assertEquals("2/3", index.getText().toString());
		ImageView image = find(root, ImageView.class);
		assertNotNull(image);
		long t = 0;
		// A horizontal swipe from x 300 to 20 moves to the next image, which makes the index
		// "3/3".
		image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 100, 0));
		assertEquals("3/3", index.getText().toString());
	}
}
