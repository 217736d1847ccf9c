/*
 * Starts JYNativeActivity once and checks the wiring done at launch: UnityDevice.instance and
 * AlipayManager.instance both hold this activity, UnityDevice has the player created in
 * UnityPlayerNativeActivity.onCreate, and the WXQY folder on external storage exists and is the
 * project directory.
 */
package com.braremex.jy.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.braremex.wlcs.UnityDevice;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startsTheGameWithItsDeviceAndPayments() {
		JYNativeActivity activity = Robolectric.setupActivity(JYNativeActivity.class);
		assertSame(activity, UnityDevice.instance.activity);
		assertNotNull(UnityDevice.instance.unityInstance);
		assertSame(activity, AlipayManager.instance.activity);
		File projectDir = new File(Environment.getExternalStorageDirectory(), "WXQY");
		assertTrue(projectDir.isDirectory());
		assertEquals(projectDir, new File(UnityDevice.instance.getProjectSdDir()));
	}
}
