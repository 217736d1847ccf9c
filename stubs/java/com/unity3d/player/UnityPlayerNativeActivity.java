/* Stand-in for the Unity engine's activity that the game's activity extends: it creates the
 * stand-in UnityPlayer and passes key presses to it. */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class UnityPlayerNativeActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
}
