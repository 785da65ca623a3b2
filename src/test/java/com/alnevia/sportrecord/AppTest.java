package com.alnevia.sportrecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alnevia.sportrecord.activity.LoginActivity;
import com.alnevia.sportrecord.activity.MainActivity;
import com.alnevia.sportrecord.util.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import sportserver.SportServer;

/**
 * Runs the app under Robolectric against the server replacement of stubs/server, started
 * in-process on 127.0.0.1 unless sportrecord.server points at one already.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static SportServer server;
	private static final AtomicInteger users = new AtomicInteger();

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null && System.getProperty("sportrecord.server") == null) {
			server = SportServer.start(0);
			System.setProperty("sportrecord.server", "127.0.0.1:" + server.port());
		}
	}

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The first view of the type in the tree */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper, time going on, until the condition holds; fails after 15 s */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.call());
	}

	/**
	 * Android's media provider, which the platform asks to scan a camera's output file before the
	 * camera starts; Robolectric has none. It answers with the file itself, so the camera writes there,
	 * and a picked picture's row holds its name alone, as a document picker's does.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor picked = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			picked.addRow(new Object[] { uri.getLastPathSegment() });
			return picked;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Lets the app start the camera */
	protected static void installMediaProvider() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/** Writes a small JPEG, marked with the given byte, where the camera intent asks for its photo */
	protected static File cameraPhoto(Intent camera, int mark) throws Exception {
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) mark, (byte) 0xFF, (byte) 0xD9 });
		}
		return photo;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the next activity that this one starts */
	protected static Intent waitForStarted(final Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static void waitForToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** What the app has saved */
	protected static SharedPreferencesHelper saved() {
		return new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "SportRecord");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Drags the list down by dy pixels (up when negative), as a finger does */
	protected static void pull(View list, int dy) {
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 50, 100 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 50, 100 + dy, 0));
	}

	/** A phone number no other test uses */
	protected static String newPhone() {
		return "1" + String.format("%010d", new Date().getTime() % 100000000L * 100 + users.incrementAndGet() % 100);
	}

	private static HttpURLConnection connect(String action, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"http://" + System.getProperty("sportrecord.server") + "/TyjPhone/" + action + ".action").openConnection();
		connection.setDoOutput(true);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		return connection;
	}

	/** Calls an action of the server as another client would */
	protected static JSONObject call(String action, String cookie, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = connect(action, cookie);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		JSONObject answer = new JSONObject(read(connection.getInputStream()));
		String setCookie = connection.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			answer.put("cookie", setCookie.split(";")[0]);
		}
		return answer;
	}

	/** Sends text fields and some small JPEG files in one multipart request, as another client would */
	protected static JSONObject upload(String action, String cookie, String fileField, int files, String... fields)
			throws Exception {
		String boundary = "----test" + users.incrementAndGet();
		HttpURLConnection connection = connect(action, cookie);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = connection.getOutputStream()) {
			for (int i = 0; i < fields.length; i += 2) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
						+ fields[i + 1] + "\r\n").getBytes("UTF-8"));
			}
			for (int i = 0; i < files; i++) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + i
						+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, (byte) i, (byte) 0xFF, (byte) 0xD9, '\r', '\n' });
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		return new JSONObject(read(connection.getInputStream()));
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	/** Registers a user at the server; kind 1 unless given */
	protected static String register(String name, String kind, String unit) throws Exception {
		String phone = newPhone();
		JSONObject answer = call("userRegister", null, "userid", phone, "username", name, "password", "pw" + phone,
				"sex", "1", "kindid", kind, "birthday", "1990-05-06", "height", "175", "weight", "70", "unit", unit);
		assertTrue(answer.toString(), "1".equals(answer.getString("result")));
		return phone;
	}

	/** Logs in through LoginActivity as a user does, and returns the started MainActivity's intent */
	protected static Intent logIn(String phone) throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_et_username, phone);
		type(login, R.id.login_et_password, "pw" + phone);
		click(login, R.id.login_btn_login);
		Intent main = waitForStarted(login);
		assertTrue(main.getComponent().getClassName().equals(MainActivity.class.getName()));
		return main;
	}

	/** A server session of another client, for checking what the server holds */
	protected static String session(String phone) throws Exception {
		return call("userLogin", null, "userid", phone, "password", "pw" + phone).getString("cookie");
	}
}
