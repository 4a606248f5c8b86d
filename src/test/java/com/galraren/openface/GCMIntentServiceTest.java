/*
 * Robolectric tests that deliver GCM registration and message broadcasts through the app's
 * receiver into GCMIntentService and check what comes out: lines logged under the UnityPlayer tag
 * by the engine stub, notification 0, and the service's own log lines. Every test goes through
 * push, which sends the broadcast, drains the main looper so the receiver starts the service, then
 * builds that service and drains its worker looper so onHandleIntent has finished before anything
 * is asserted. HostExample reuses the static push.
 */
package com.galraren.openface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void push(String action, String... extras) {
		push(app, action, extras);
	}

	/** Broadcasts as the push service would, then runs the service that GCMBroadcastReceiver started. */
	public static void push(Application app, String action, String... extras) {
		Intent intent = new Intent(action).addCategory(app.getPackageName());
		// Extras come as name, value pairs, so an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(intent);
		// Idling the main looper delivers the queued broadcast, so the receiver has already called
		// startService before the started intent is read below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Robolectric does not run a started service by itself, so it is built from the captured
		// intent; startCommand makes the IntentService post that intent to its worker looper.
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
		// mServiceLooper is the IntentService's private worker looper, read by reflection; idling
		// it runs onHandleIntent on the test thread.
		shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
	}

	private static boolean logged(String tag, String message) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
	}

	private int drawable(String name) {
		// Gives 0 if the app has no drawable of that name, and the icon assertions would then
		// compare against 0.
		return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
	}

	@Test
	public void registrationIsSentToUnity() {
		push("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "reg-42");
		assertTrue(logged("UnityPlayer", "UnitySendMessage(ECPNManager, RegisterAndroidDevice, reg-42)"));
	}

	@Test
	public void unregistrationIsSentToUnity() {
		push("com.google.android.c2dm.intent.REGISTRATION", "unregistered", "com.galraren.openface");
		assertTrue(logged("UnityPlayer", "UnitySendMessage(ECPNManager, UnregisterDevice, com.galraren.openface)"));
	}

	@Test
	public void messageReplacesNotificationZero() {
		// The surrounding spaces are expected to be trimmed from the price before it is shown.
		push("com.google.android.c2dm.intent.RECEIVE", "price", "  12 coins ");
		Notification notification = notifications().getNotification(0);
		assertEquals("Open Face", shadowOf(notification).getContentTitle());
		assertEquals("12 coins", shadowOf(notification).getContentText());
		assertEquals(drawable("ic_launcher_white"), notification.getSmallIcon().getResId());
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// Each later message is expected to replace notification 0 rather than add one, and a
		// price of "ab " or a message without a price must leave "50 coins" as the text, so the
		// count stays 1.
		push("com.google.android.c2dm.intent.RECEIVE", "price", "50 coins");
		push("com.google.android.c2dm.intent.RECEIVE", "price", "ab ");
		push("com.google.android.c2dm.intent.RECEIVE", "from", "no price");
		assertEquals(1, notifications().size());
		assertEquals("50 coins", shadowOf(notifications().getNotification(0)).getContentText());
	}

	@Test
	public void sdk21UsesWhiteIconAndColour() {
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is changed by reflection and restored in finally, so that only
		// generateNotification runs as level 21 and later tests see the real level.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
		try {
			GCMIntentService.generateNotification(app, "Sale today");
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		Notification notification = notifications().getNotification(0);
		assertEquals(drawable("ic_launcher_white"), notification.getSmallIcon().getResId());
		assertEquals(0xFFA08C68, notification.color);
	}

	@Test
	public void errorsAndDeletedMessagesAreLogged() {
		// A deleted_messages message goes to onDeletedMessages with total_deleted parsed as an
		// int, not to onMessage; SERVICE_NOT_AVAILABLE is the only error the base class routes to
		// onRecoverableError, so ACCOUNT_MISSING goes to onError.
		push("com.google.android.c2dm.intent.RECEIVE", "message_type", "deleted_messages", "total_deleted", "3");
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		push("com.google.android.c2dm.intent.REGISTRATION", "error", "ACCOUNT_MISSING");
		assertTrue(logged("GCMIntentService", "Received deleted messages notification"));
		assertTrue(logged("GCMIntentService", "Received recoverable error: SERVICE_NOT_AVAILABLE"));
		assertTrue(logged("GCMIntentService", "Received error: ACCOUNT_MISSING"));
	}
}
