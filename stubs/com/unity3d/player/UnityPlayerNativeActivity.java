// Stand-in for the Unity engine's com.unity3d.player.UnityPlayerNativeActivity: a plain activity
// where the engine would run the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
