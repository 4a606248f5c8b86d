/*
 * Only logs a marker when its static onCreate is called.
 */
package com.melsaro.openface;

import android.os.Bundle;
import android.util.Log;

public class MainActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	public static void onCreate(Bundle savedInstance){
		Log.i(TAG, "+onCreate()");
	}
}
