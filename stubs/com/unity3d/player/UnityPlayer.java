// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: only the call the plug-in makes.
// It logs each message, so that what the engine's game object would receive can be seen.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
	}
}
