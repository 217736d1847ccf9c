package com.braremex.jy.uc;

import android.content.Intent;
import android.os.Bundle;

import com.braremex.wlcs.UnityDevice;
import com.unity3d.player.UnityPlayerNativeActivity;

public class JYNativeActivity extends UnityPlayerNativeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnityDevice.init(this);
		UnityDevice.instance.unityInstance = mUnityPlayer;
	}

	// While the game is away, MessageService counts idle time (op 1); while it is shown, not (op 2).
	@Override
	protected void onPause() {
		super.onPause();
		startService(new Intent(this, MessageService.class).putExtra("op", 1));
	}

	@Override
	protected void onResume() {
		super.onResume();
		startService(new Intent(this, MessageService.class).putExtra("op", 2));
	}
}
