/*
 * Robolectric tests of the plug-in's static entry points as the engine's scripts call them, each
 * against a freshly launched UnityPlayerNativeActivity and a new local TrackingServer that is
 * stopped after the test. They cover the launcher intent, the keyboard call, int extras on the
 * activity's intent, and the one-byte file preferences. They also cover the tracking posts:
 * install is posted once and then marked done with 20 in the trackInstall_dev3 file preference,
 * while registration is posted on every call. form splits the bodies the server recorded back into
 * fields.
 */
package com.melsaro.openface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melsaro.openface.util.Util;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import trackingserver.TrackingServer;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private UnityPlayerNativeActivity activity;
	private TrackingServer server;

	@Before
	public void launch() throws Exception {
		// Building from the manifest's launcher intent checks that the launcher resolves to
		// UnityPlayerNativeActivity.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
		server = new TrackingServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Maps each name in a form-encoded body to its decoded value. A pair without '=' maps to null,
	 * a repeated name keeps its last value, and names are not decoded.
	 */
	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			// A limit of 2 keeps any later '=' in the value; for example "a=b=c" gives a mapped to
			// "b=c".
			String[] parts = pair.split("=", 2);
			fields.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : null);
		}
		return fields;
	}

	/**
	 * The URL is a parameter so that a test can aim the install post at a server that has stopped.
	 */
	private void install(String url) {
		WebManager.trackIAInstall(activity, url, "m1", "user 1", "e1", "tag1", "app1", "db1", "p1", "first run", "android", "Open Face");
	}

	private void register() {
		WebManager.trackIARegistration(activity, server.url(), "m1", "user 1", "e1", "tag1", "app1", "db1", "p1", "signed up", "android", "Open Face");
	}

	@Test
	public void launcherStartsUnityActivityAndScriptsCallOnCreate() {
		assertEquals(UnityPlayerNativeActivity.class.getName(), activity.getIntent().getComponent().getClassName());
		MainActivity.onCreate(null);
		assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("+onCreate()")));
	}

	@Test
	public void keyboardOpensOnlyForFocusedView() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		KeyBoardControl.OpenKeyBoard(activity);
		assertFalse(shadowOf(imm).isSoftInputVisible());

		View view = new EditText(activity);
		activity.setContentView(view);
		shadowOf(activity).setCurrentFocus(view);
		KeyBoardControl.OpenKeyBoard(activity);
		assertTrue(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void intentIntsAreKeptAndMissingReadsZero() {
		WebManager.putInt(activity, "level", 7);
		assertEquals(7, WebManager.getInt(activity, "level"));
		// A name that was never put reads 0.
		assertEquals(0, WebManager.getInt(activity, "missing"));
	}

	@Test
	public void filePrefsKeepOneByte() throws Exception {
		assertEquals(0, WebManager.getIntPref(activity, "score"));
		WebManager.putIntPref(activity, "score", 20);
		assertEquals(20, WebManager.getIntPref(activity, "score"));
		WebManager.putIntPref(activity, "score", 300);
		// Only the low byte is kept: 300 is 256 + 44, so 44 is read back.
		assertEquals(44, WebManager.getIntPref(activity, "score"));
		context.openFileOutput("score", Context.MODE_PRIVATE).close();
		// A file with no bytes is expected to read -1, while a file that was never written reads
		// 0, as the first assertion shows.
		assertEquals(-1, WebManager.getIntPref(activity, "score"));
	}

	@Test
	public void installIsPostedOnceWithAllFields() throws Exception {
		install(server.url());
		install(server.url());
		assertEquals(1, server.forms.size());
		Map<String, String> fields = form(server.forms.get(0));
		// All 15 fields travel in the one form, and ActionDate must have the yyyy-MM-dd HH:mm:ss
		// shape.
		assertEquals(15, fields.size());
		assertEquals("m1", fields.get("MerchantID"));
		assertEquals("user 1", fields.get("EndUserKey"));
		assertEquals("app1", fields.get("AppID"));
		assertEquals("Open Face", fields.get("ApplicationName"));
		assertTrue(fields.get("ActionDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(20, WebManager.getIntPref(activity, "trackInstall_dev3"));
	}

	@Test
	public void failedInstallPostIsSentAgain() throws Exception {
		// Starting and stopping a server gives a port where nothing listens, so the post fails,
		// the done mark stays 0, and the next install posts again.
		TrackingServer down = new TrackingServer();
		String url = down.url();
		down.stop();
		install(url);
		assertEquals(0, WebManager.getIntPref(activity, "trackInstall_dev3"));
		install(server.url());
		assertEquals(1, server.forms.size());
	}

	@Test
	public void registrationIsPostedEveryCall() {
		install(server.url());
		register();
		register();
		// One install and two registrations make 3 forms, and the registrations leave the install
		// mark at 20.
		assertEquals(3, server.forms.size());
		assertEquals(20, WebManager.getIntPref(activity, "trackInstall_dev3"));
	}

	@Test
	public void installReferrerIsPostedAsReferrerData() throws Exception {
		// A broadcast without the referrer extra is expected to leave no saved referrer.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Util.getReferrer(context));

		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store&utm_campaign=spring"));
		shadowOf(Looper.getMainLooper()).idle();
		install(server.url());
		// The query-string referrer arrives intact as one field, with its '&' included, so the
		// install post must encode it.
		assertEquals("utm_source=store&utm_campaign=spring", form(server.forms.get(0)).get("ReferrerData"));
	}
}
