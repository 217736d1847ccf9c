/* Stand-in for the Unity engine's player (the engine is a host program, not rebuilt here):
 * it logs, under the tag "Unity", each message, quit and key press that the game would receive. */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;

public class UnityPlayer {
	public UnityPlayer(Activity activity) {
		Log.i("Unity", "player started for " + activity.getClass().getName());
	}

	public static void UnitySendMessage(String obj, String method, String arg) {
		Log.i("Unity", obj + "." + method + "(" + arg + ")");
	}

	public void quit() {
		Log.i("Unity", "quit");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("Unity", "key " + keyCode);
		return true;
	}
}
