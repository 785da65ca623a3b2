/*
 * Drives the health-report list, the add form with its photo grid, and the image viewer the grid
 * opens, against AppTest's server. A photo comes in three steps: a grid click starts an
 * ACTION_IMAGE_CAPTURE intent, cameraPhoto writes a tiny JPEG at that intent's output URI, and the
 * form gets RESULT_OK through its shadow. installMediaProvider must run before the first camera
 * click, since the app needs a media provider to start the camera. A finished child's result
 * intent is handed back to its parent by hand with receiveResult.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.AddFitnesshealthActivity;
import com.alnevia.sportrecord.activity.FitnesshealthListActivity;
import com.alnevia.sportrecord.bean.FitnesshealthBean;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The health reports and adding one with camera photos */
public class HealthReportTest extends AppTest {

	/** Takes a photo with the camera app from the grid's last cell */
	private static String takePhoto(Activity add, GridView grid, int cell) throws Exception {
		// The add cell sits at the index equal to the number of photos so far. Passing that index
		// as the cell therefore hits the add cell, and the same number also marks the JPEG's
		// bytes.
		grid.performItemClick(null, cell, cell);
		Intent camera = waitForStarted(add);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = cameraPhoto(camera, cell);
		// The result carries no data, so the form must find the photo through the output URI it
		// gave the camera.
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		return photo.getPath();
	}

	@Test
	public void aReportWithTwoPhotosIsUploadedAndListed() throws Exception {
		logIn(register("小蒋", "1", ""));
		installMediaProvider();
		Activity reports = Robolectric.buildActivity(FitnesshealthListActivity.class).setup().get();
		click(reports, R.id.include_iv_menu);
		Intent toAdd = waitForStarted(reports);
		Activity add = Robolectric.buildActivity(AddFitnesshealthActivity.class, toAdd).setup().get();
		GridView grid = (GridView) add.findViewById(R.id.fh_add_gv);

		// The checks run in order: an empty name gives the name hint first, and only a named
		// report without photos gets the photo hint.
		click(add, R.id.fh_add_confirm);
		waitForToast(string(R.string.fh_add_et_hint));
		type(add, R.id.fh_add_et, "十二月体检报告");
		click(add, R.id.fh_add_confirm);
		waitForToast(string(R.string.fh_add_photo_hint));

		String first = takePhoto(add, grid, 0);
		String second = takePhoto(add, grid, 1);
		// Two photos plus the trailing add cell make three grid items.
		assertEquals(3, grid.getAdapter().getCount());
		// Cell 1 is a photo, not the add cell. It opens the viewer with every photo path in order
		// and the clicked index as IMAGE_POSITION.
		grid.performItemClick(null, 1, 1);
		Intent viewer = waitForStarted(add);
		assertArrayEquals(new String[] { first, second }, viewer.getStringArrayExtra("IMAGES"));
		assertEquals(1, viewer.getIntExtra("IMAGE_POSITION", 0));

		click(add, R.id.fh_add_confirm);
		waitFor(add::isFinishing);
		// Request code 11 with the form's result intent makes the list reload.
		shadowOf(reports).receiveResult(toAdd, 11, shadowOf(add).getResultIntent());
		ListView list = (ListView) reports.findViewById(R.id.fh_list);
		// The new report is at index 1, so the count of 3 is the row before it, the report and the
		// footer.
		waitFor(() -> list.getCount() == 3);
		FitnesshealthBean report = (FitnesshealthBean) list.getAdapter().getItem(1);
		assertEquals("十二月体检报告", report.getName());
		View row = list.getAdapter().getView(1, null, list);
		// The row's time label shows the report date cut to 16 characters, down to the minute.
		assertEquals(report.getReport_date().substring(0, 16), ((TextView) row.findViewById(R.id.health_time)).getText().toString());
		// The row's own grid holds just the two uploaded photos, with no add cell.
		assertEquals(2, ((GridView) row.findViewById(R.id.image_view_list)).getAdapter().getCount());
	}

	/** Each photo cell's delete button shows whole inside the grid */
	private static void assertDeleteButtonsInside(GridView grid, int photos) {
		// Idling lets layout run first, so the buttons have real sizes and positions.
		idle();
		for (int i = 0; i < photos; i++) {
			View delete = grid.getChildAt(i).findViewById(R.id.del_list_bt);
			assertEquals(View.VISIBLE, delete.getVisibility());
			Rect bounds = new Rect(0, 0, delete.getWidth(), delete.getHeight());
			// Converts the button's own bounds into grid coordinates so they can be compared with
			// the grid's size. The left edge is not checked.
			grid.offsetDescendantRectToMyCoords(delete, bounds);
			assertTrue("photo " + i + " delete button at " + bounds, bounds.width() > 0 && bounds.top >= 0
					&& bounds.bottom <= grid.getHeight() && bounds.right <= grid.getWidth());
		}
	}

	@Test
	public void aPhotoIsDeletedFromItsButtonOnTheGrid() throws Exception {
		logIn(register("小韩", "1", ""));
		installMediaProvider();
		Activity add = Robolectric.buildActivity(AddFitnesshealthActivity.class).setup().get();
		GridView grid = (GridView) add.findViewById(R.id.fh_add_gv);
		String first = takePhoto(add, grid, 0);
		assertDeleteButtonsInside(grid, 1);
		takePhoto(add, grid, 1);
		assertDeleteButtonsInside(grid, 2);
		String third = takePhoto(add, grid, 2);
		// Three photos give a count of 3, so the add cell is gone once the grid holds three.
		assertEquals(3, grid.getAdapter().getCount());
		assertDeleteButtonsInside(grid, 3);

		grid.getChildAt(1).findViewById(R.id.del_list_bt).performClick();
		idle();
		// After the delete, two photos plus the returning add cell make 3 again.
		assertEquals(3, grid.getAdapter().getCount());
		// The remaining photos keep their order, first then third, so only the middle one went.
		assertEquals(first, grid.getAdapter().getItem(0));
		assertEquals(third, grid.getAdapter().getItem(1));
		assertDeleteButtonsInside(grid, 2);
	}

	@Test
	public void aPhotoIsKeptWhenTheFormIsRecreatedWhileTheCameraIsOpen() throws Exception {
		installMediaProvider();
		ActivityController<AddFitnesshealthActivity> form = Robolectric.buildActivity(AddFitnesshealthActivity.class).setup();
		((GridView) form.get().findViewById(R.id.fh_add_gv)).performItemClick(null, 0, 0);
		Intent camera = waitForStarted(form.get());
		// The form is recreated between starting the camera and the photo being written. The new
		// instance must still know the output path to accept the result.
		Activity add = form.recreate().get();
		cameraPhoto(camera, 0);
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// One photo plus the add cell.
		assertEquals(2, ((GridView) add.findViewById(R.id.fh_add_gv)).getAdapter().getCount());
	}

	@Test
	public void theListLoadsMoreReportsFromTheFooter() throws Exception {
		String phone = register("小沈", "1", "");
		String cookie = session(phone);
		for (int i = 1; i <= 11; i++) {
			// Eleven reports, each with one picture, are added through a separate session as
			// another client.
			upload("addMyReportData", cookie, "file", 1, "name", "报告" + i);
		}
		logIn(phone);
		Activity reports = Robolectric.buildActivity(FitnesshealthListActivity.class).setup().get();
		ListView list = (ListView) reports.findViewById(R.id.fh_list);
		// 12 is the row before the reports, a first page of ten and the footer. The newest report
		// comes first, so index 1 holds the eleventh.
		waitFor(() -> list.getCount() == 12);
		assertEquals("报告11", ((FitnesshealthBean) list.getAdapter().getItem(1)).getName());
		// The footer's view is the last row, and clicking it loads the next page, which holds the
		// one remaining report.
		list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
		waitFor(() -> list.getCount() == 13);
		// The oldest report lands at index 11, right after the first ten.
		assertEquals("报告1", ((FitnesshealthBean) list.getAdapter().getItem(11)).getName());
	}
}
