/*
 * Runs the whole flow once as one Robolectric test and prints the results instead of asserting
 * them. In order, it sends the store's referrer broadcast, launches the engine activity with a
 * focused text field, and makes the script calls to MainActivity, KeyBoardControl and WebManager
 * against a local TrackingServer. It then sends a GCM registration and a priced message through
 * GCMIntentServiceTest.push. Log lines stream to stdout while it runs, and the stream is turned
 * off before the summary of posted forms and notification 0 is printed.
 */
package com.melsaro.openface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galraren.openface.GCMIntentServiceTest;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import trackingserver.TrackingServer;

/**
 * The start: does the hosts' part under Robolectric (the store's and the push service's broadcasts,
 * the engine's script calls) and prints what came back. Run with: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		// Every Log call, including the UnityPlayer stub's messages, is printed as it happens.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		TrackingServer server = new TrackingServer();

		// The store, after the install.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=example"));
		// Idling delivers the referrer broadcast, so the referrer is stored before the install
		// post below can send it.
		shadowOf(Looper.getMainLooper()).idle();

		// Android launches the engine's activity; its scripts call the plug-in.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		UnityPlayerNativeActivity activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
		EditText field = new EditText(activity);
		activity.setContentView(field);
		// PluginTest shows that OpenKeyBoard shows the keyboard only when a view has focus, which
		// is why a focused EditText is set up first.
		shadowOf(activity).setCurrentFocus(field);

		MainActivity.onCreate(null);
		KeyBoardControl.OpenKeyBoard(activity);
		// Only the first of the two install calls is expected to post, and the registration after
		// it posts again, so the summary should list 2 forms.
		for (int i = 0; i < 2; i++) {
			WebManager.trackIAInstall(activity, server.url(), "42", "player-1", "install", "tag", "7", "main", "1001", "first start", "android", "Open Face");
		}
		WebManager.trackIARegistration(activity, server.url(), "42", "player-1", "register", "tag", "7", "main", "1001", "signed up", "android", "Open Face");
		// The push steps post nothing, and forms stays readable after the server has stopped.
		server.stop();

		// The push service.
		GCMIntentServiceTest.push(app, "com.google.android.c2dm.intent.REGISTRATION", "registration_id", "example-registration");
		GCMIntentServiceTest.push(app, "com.google.android.c2dm.intent.RECEIVE", "price", " 100 free coins ");

		// Clearing the stream keeps later log output out of the printed summary.
		ShadowLog.stream = null;
		System.out.println("\nForms the tracking server got: " + server.forms.size());
		for (String form : server.forms) {
			// Bodies are form-encoded, and decoding them shows the field values as they were sent.
			System.out.println("  " + URLDecoder.decode(form, "UTF-8"));
		}
		Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
		System.out.println("Notification 0: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
	}
}
