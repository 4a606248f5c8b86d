/*
 * Forces the soft keyboard open for the view that currently has focus in the Unity activity.
 * OpenKeyBoard passes the application context and the focused view to showKeyboard. If no view has
 * focus, nothing is shown.
 */
package com.melsaro.openface;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.unity3d.player.UnityPlayerNativeActivity;

public class KeyBoardControl {

	/**
	 * The tag is WebManager's class name, so these log lines appear under WebManager's tag.
	 */
	private final static String TAG = WebManager.class.getName();

	public static void OpenKeyBoard(UnityPlayerNativeActivity activity) {
		Log.i(TAG, "KeyBoardControl --- OpenKeyBoard");
		showKeyboard(activity.getApplicationContext(), activity.getCurrentFocus());
	}
	
	public static void showKeyboard(Context ctx, View view) {
		Log.i(TAG, "KeyBoardControl --- showKeyboard");

		InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		Log.i(TAG, "KeyBoardControl --- mgr");
		
		if (view != null) {
			Log.i(TAG, "KeyBoardControl --- view");
			// Any keyboard on the view's window is hidden first; then SHOW_FORCED opens it again
			// for this view.
			mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
			mgr.showSoftInput(view,InputMethodManager.SHOW_FORCED);
		}

		Log.i(TAG, "KeyBoardControl --- DONE");
	}
}
