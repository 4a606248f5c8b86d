/*
 * Static helpers that keep and read the install referrer in a private preference file, and that
 * give the device's Android ID, a local timestamp and the JVM's default HTTP user agent.
 */
package com.melsaro.openface.util;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {

	private final static String PREFS = "referrer";
	private final static String KEY_REFERRER = "referrer";

	/**
	 * Keeps the referrer of the INSTALL_REFERRER broadcast in the app's private preferences.
	 */
	public static void saveReferrer(Context context, String referrer) {
		// commit() writes synchronously, so a getReferrer call right after this one already sees
		// the value; both methods must use the same file name and key.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_REFERRER, referrer).commit();
	}

	/**
	 * The saved referrer, or "" when none was saved.
	 */
	public static String getReferrer(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REFERRER, "");
	}

	public static String getDeviceID(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getCurrentTimeStamp() {
		// Locale.US keeps the digits ASCII whatever the device locale is, and the time is in the
		// JVM's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public static String getDefaultUserAgent() {
		// System.getProperty gives null when http.agent is not set.
		return System.getProperty("http.agent");
	}
}
