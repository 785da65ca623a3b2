/*
 * Drives InitActivity, LoginActivity and RegistActivity under Robolectric and checks which
 * activity each starts, the toasts shown, the values saved() holds, and the JSON that call
 * returns. Each test takes its own phone from register or newPhone and logs in with "pw" plus that
 * phone, so no test relies on another's account.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.NumberPicker;

import com.alnevia.sportrecord.activity.InitActivity;
import com.alnevia.sportrecord.activity.LoginActivity;
import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.activity.RegistActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The splash and its automatic login, the login, the registration */
public class AccountTest extends AppTest {

	/**
	 * Builds and starts InitActivity and returns the class name of the activity it goes on to
	 * start, as waitForStarted reports it.
	 */
	private static String splashGoesTo() throws Exception {
		Activity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		return waitForStarted(init).getComponent().getClassName();
	}

	@Test
	public void withNothingSavedTheSplashGoesOnToLogin() throws Exception {
		// Nothing has been saved in this test, so the splash has to end at LoginActivity.
		assertEquals(LoginActivity.class.getName(), splashGoesTo());
	}

	@Test
	public void theSplashLogsInWithTheSavedAccountAndFallsBackToLoginWhenRefusedOrOffline() throws Exception {
		// Three cases share one account: the right saved password reaches MainActivity, a wrong
		// one falls back to LoginActivity, and the right one with no active network also lands on
		// LoginActivity with the no_net toast.
		String phone = register("小周", "1", "");
		saved().putValue("userid", phone);
		saved().putValue("password", "pw" + phone);
		assertEquals(MainActivity.class.getName(), splashGoesTo());

		saved().putValue("password", "wrong");
		assertEquals(LoginActivity.class.getName(), splashGoesTo());

		saved().putValue("password", "pw" + phone);
		// With no active network info, NetUtil.checkNet reports false.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(LoginActivity.class.getName(), splashGoesTo());
		assertEquals(string(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theButtonLogsInAndSavesWhatTheLoginReturns() throws Exception {
		// Kind "2" and a unit are passed here, so the saved kindid can be checked against that
		// kind.
		String phone = register("小王", "2", "公交公司");
		logIn(phone);
		assertEquals(phone, saved().getValue("userid"));
		assertEquals("pw" + phone, saved().getValue("password"));
		assertEquals("2", saved().getValue("kindid"));
		// The expected tiptitle comes from a fresh userLogin call instead of a fixed string, so
		// the check follows the server's answer.
		assertEquals(call("userLogin", null, "userid", phone, "password", "pw" + phone).getString("tiptitle"),
				saved().getValue("tiptitle"));
	}

	@Test
	public void enterInThePasswordFieldLogsIn() throws Exception {
		String phone = register("小赵", "1", "");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, "pw" + phone);
		// Only an ENTER key-down is dispatched; the login button is never clicked.
		login.findViewById(R.id.login_et_password).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void anEmptyFieldOrAWrongPasswordShowsItsToastAndStays() throws Exception {
		String phone = register("小钱", "1", "");
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Checks run in order: empty username, then empty password, then a refused password, each
		// with its own toast.
		click(login, R.id.login_btn_login);
		waitForToast(string(R.string.login_username_error));
		type(login, R.id.login_et_username, phone);
		click(login, R.id.login_btn_login);
		waitForToast(string(R.string.login_password_error));
		type(login, R.id.login_et_password, "wrong");
		click(login, R.id.login_btn_login);
		waitForToast(string(R.string.login_fail));
		// After all three failures no activity was started and no userid was saved.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", saved().getValue("userid"));
	}

	/** Fills the registration form as a user does, choosing the kind at the given row of the picker */
	private static Activity fillRegistration(String phone, int kindRow, String unit) throws Exception {
		Activity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(regist, R.id.regist_et_phone, phone);
		type(regist, R.id.regist_et_password, "pw" + phone);
		type(regist, R.id.regist_et_confirm_password, "pw" + phone);
		type(regist, R.id.regist_et_username, "新用户");
		click(regist, R.id.regist_ll_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_girl).performClick();
		click(regist, R.id.regist_ll_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based here, so 2 is the third month, which is why the stored birthday is
		// later checked with month 03.
		date.updateDate(1995, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(regist, R.id.regist_ll_user_kind);
		// The kind list comes as another AlertDialog, so this waits until the latest one is no
		// longer the date dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != date);
		android.app.AlertDialog kinds = ShadowAlertDialog.getLatestAlertDialog();
		// The picker value is a row index into the kind list; row 0 is later compared with the
		// first getUserKindList entry.
		find(kinds.getWindow().getDecorView(), NumberPicker.class).setValue(kindRow);
		kinds.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		type(regist, R.id.regist_et_height, "165");
		type(regist, R.id.regist_et_weight, "50");
		type(regist, R.id.regist_et_unit, unit);
		return regist;
	}

	@Test
	public void registeringLogsInAndTheServerHoldsTheForm() throws Exception {
		String phone = newPhone();
		Activity regist = fillRegistration(phone, 0, "");
		click(regist, R.id.regist_btn_regist);
		Intent main = waitForStarted(regist);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(phone, saved().getValue("userid"));

		JSONObject info = call("getInfo", null, "userid", phone).getJSONObject("response");
		assertEquals("新用户", info.getString("username"));
		// The sex is stored as the girl string itself, and the birthday comes back with a
		// one-based month.
		assertEquals(string(R.string.girl), info.getString("sex"));
		assertEquals("1995-03-08", info.getString("userbirthday"));
		assertEquals("165", info.getString("height"));
		assertEquals(call("getUserKindList", null).getJSONArray("response").getJSONObject(0).getString("name"),
				info.getString("kindname"));
	}

	@Test
	public void registrationChecksShowTheirToasts() throws Exception {
		String phone = newPhone();
		Activity regist = fillRegistration(phone, 1, "");
		// Choosing kind row 1 already shows the track_time_notice toast while the form is being
		// filled.
		waitForToast(string(R.string.track_time_notice));
		click(regist, R.id.regist_btn_regist);
		// With that kind an empty unit is refused with regist_unit_error.
		waitForToast(string(R.string.regist_unit_error));

		type(regist, R.id.regist_et_unit, "公交公司");
		type(regist, R.id.regist_et_confirm_password, "other");
		click(regist, R.id.regist_btn_regist);
		waitForToast(string(R.string.regist_password_error));

		// register hands back a phone that already has an account, so registering it again must
		// fail with regist_samename_fail.
		String taken = register("老用户", "1", "");
		type(regist, R.id.regist_et_phone, taken);
		type(regist, R.id.regist_et_confirm_password, "pw" + phone);
		click(regist, R.id.regist_btn_regist);
		waitForToast(string(R.string.regist_samename_fail));
		// None of the refused attempts started an activity.
		assertNull(shadowOf(regist).getNextStartedActivity());
	}
}
