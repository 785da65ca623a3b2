/*
 * Exercises the sign-up screen against the server. Each test registers users, opens the screen
 * once its adapter has loaded, clicks slots by flat position, and checks both the slot text and
 * the server's list. Flat positions count a group header and then its children, so with the first
 * day expanded, position 1 is its first child and position 2 its second.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.SignUpActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The medical-check slots, signing up and cancelling */
public class SignUpTest extends AppTest {

	private static ExpandableListView open() throws Exception {
		SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
		ExpandableListView slots = (ExpandableListView) signUp.findViewById(R.id.signUpListView);
		// The adapter is polled for, as it appears once the slots have loaded.
		waitFor(() -> slots.getExpandableListAdapter() != null);
		return slots;
	}

	private static TextView slot(ExpandableListView slots, int group, int child) {
		// A new child view is built from the adapter on every call, so its text reflects the
		// current data.
		return (TextView) slots.getExpandableListAdapter().getChildView(group, child, false, null, slots)
				.findViewById(R.id.second_textview);
	}

	private static void confirm(ExpandableListView slots, int flatPosition) {
		// The dialog showing before the click is kept so a leftover one is not taken for the new
		// confirmation.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		slots.performItemClick(null, flatPosition, flatPosition);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(true, dialog != before && dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void signingUpAndCancellingChangeTheServerAndTheList() throws Exception {
		String phone = register("小曹", "1", "");
		logIn(phone);
		ExpandableListView slots = open();
		// The group's toString is map-like. The regex drops everything up to the last '=' and any
		// '}', e.g. {key=2025-04-08} becomes 2025-04-08.
		assertEquals("2025-04-08", slots.getExpandableListAdapter().getGroup(0).toString().replaceAll(".*=|}", ""));
		// Children 0 and 3 are heading rows. The slots between them show a time with taken and
		// total places.
		assertEquals("上午", slot(slots, 0, 0).getText().toString());
		assertEquals("08:30(0/20)", slot(slots, 0, 1).getText().toString());
		assertEquals("下午", slot(slots, 0, 3).getText().toString());

		// Flat position 2 is the first day's second child, the 08:30 slot. Once joined it reads
		// 1/20 with a joined marker, in blue.
		confirm(slots, 2);
		waitForToast(string(R.string.sign_up_success));
		waitFor(() -> slot(slots, 0, 1).getText().toString().equals("08:30(1/20) 已报名"));
		assertEquals(slots.getResources().getColor(R.color.blue), slot(slots, 0, 1).getCurrentTextColor());
		JSONArray server = call("getBaoMingList", session(phone)).getJSONArray("response");
		assertEquals(1, server.getJSONObject(0).getInt("hasjoin"));

		// Picking another slot while one is joined is refused with a toast asking to cancel first.
		slots.performItemClick(null, 3, 3);
		waitForToast(string(R.string.cancle_first));

		confirm(slots, 2);
		waitForToast(string(R.string.cancle_success));
		waitFor(() -> slot(slots, 0, 1).getText().toString().equals("08:30(0/20)"));
		assertEquals(0, call("getBaoMingList", session(phone)).getJSONArray("response").getJSONObject(0).getInt("hasjoin"));
	}

	@Test
	public void aFullSlotCannotBeTaken() throws Exception {
		// Another user takes item 105 straight through the server, filling that one-place slot
		// before this user opens the screen.
		assertEquals("1", call("signUp", session(register("先到者", "1", "")), "item_id", "105").getString("result"));
		logIn(register("后到者", "1", ""));
		ExpandableListView slots = open();
		// Position 6 is taken as the second day's header. Clicking it expands that day so its
		// slots get flat positions, the full one reading 1/1 in red.
		slots.performItemClick(null, 6, 6);
		assertEquals("15:00(1/1)", slot(slots, 1, 3).getText().toString());
		assertEquals(slots.getResources().getColor(R.color.red_color), slot(slots, 1, 3).getCurrentTextColor());
		// Position 10 is that day's fourth child, the full slot, and choosing it is refused with a
		// toast.
		slots.performItemClick(null, 10, 10);
		waitForToast(string(R.string.number_enough));
	}
}
