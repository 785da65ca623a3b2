/*
 * Checks three file helpers against the shadow external storage that AppTest mounts before each
 * test: MyLog's pending-track file, MyLog's per-day work log, and FileManager's picture writer.
 * Each test reads the result back from disk and compares its path and content.
 */
package com.alnevia.sportrecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.alnevia.sportrecord.fileutil.FileManager;
import com.alnevia.sportrecord.util.MyLog;
import com.alnevia.sportrecord.util.Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

/** The pending-track file and the dated work log in the app's folder */
public class FilesTest extends AppTest {

	@Test
	public void thePendingTrackFileKeepsRecordsUntilDeleted() throws Exception {
		File file = new File(FileManager.getTrackLocationPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "SportRecord/pendingTrackData.txt"), file);
		assertTrue(MyLog.writeTrackLocation("2026-12-17 07:00:00,116.4,39.9,0;2026-12-17 07:00:08,116.4,39.901,0"));
		assertTrue(MyLog.writeTrackLocation("2026-12-17 07:00:16,116.4,39.902,1;"));
		// The first record string had no closing semicolon and the second already had one. The
		// expected text has exactly one between them and one at the end, so a semicolon is added
		// only where it is missing.
		assertEquals("2026-12-17 07:00:00,116.4,39.9,0;2026-12-17 07:00:08,116.4,39.901,0;2026-12-17 07:00:16,116.4,39.902,1;",
				MyLog.readTrackLocation());
		// After the delete, reading gives null, not an empty string.
		MyLog.deleteTrackLocation();
		assertFalse(file.exists());
		assertNull(MyLog.readTrackLocation());
	}

	@Test
	public void theWorkLogIsWrittenByDayOnlyInDebug() throws Exception {
		File log = new File(FileManager.getLogPath(Util.today() + "-workLog.txt"));
		// Level 0 writes nothing. Each level-1 call adds two lines: an hh:mm:ss time, then the
		// message. The regex below checks both calls in that order.
		MyLog.writeLog("not written", 0);
		assertFalse(log.exists());
		MyLog.writeLog("上传轨迹", 1);
		MyLog.writeLog("second", 1);
		String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.matches("\\d\\d:\\d\\d:\\d\\d\n上传轨迹\n\\d\\d:\\d\\d:\\d\\d\nsecond\n"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "SportRecord/Log"), log.getParentFile());
	}

	@Test
	public void aPictureIsWrittenInTheImageFolderWithoutExternalStorage() throws Exception {
		// Even with storage unmounted, writeToFile puts the picture under getImagePath(). The
		// length of 3 shows the whole stream was copied.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		File picture = new File(FileManager.writeToFile("head.jpg", new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		assertEquals(new File(FileManager.getImagePath(), "head.jpg"), picture);
		assertEquals(3, picture.length());
	}
}
