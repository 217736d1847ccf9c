/*
 * Checks UnityDevice's device helpers against Robolectric's shadow services: vibration, app and
 * build info, memory, storage, the active network, asset reading and patching an APK. Each test
 * starts JYNativeActivity first, because its onCreate calls UnityDevice.init; the shadows are then
 * set to known values, and each helper's result is compared with them. The patch test also needs
 * the external bsdiff command, and the tests read target/jy.ap_ and src/test/assets.
 */
package com.braremex.wlcs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;

import com.braremex.jy.uc.JYNativeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UnityDeviceTest {
	private JYNativeActivity activity;
	private UnityDevice device;

	@Before
	public void startGame() {
		activity = Robolectric.setupActivity(JYNativeActivity.class);
		device = UnityDevice.instance;
	}

	@Test
	public void vibratesForTheGivenTimeAndStops() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		device.vibrate(300);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
		device.stopVibrate();
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void reportsAppAndDeviceInfo() throws Exception {
		assertEquals("1.0", device.getVersion());
		// target/jy.ap_ is read as an APK and must report the same 1.0 as getVersion; a plain text
		// file gives null.
		assertEquals("1.0", device.getApkVersion(new File("target/jy.ap_").getAbsolutePath()));
		assertNull(device.getApkVersion(new File("src/test/assets/config.txt").getAbsolutePath()));
		assertEquals(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).sourceDir,
				device.getApkPath());
		ShadowBuild.setModel("JY-Test");
		assertEquals("JY-Test", device.getPhoneModel());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512L << 20 is 512 × 1,048,576 = 536,870,912 bytes, and displayBriefMemory must return
		// availMem unchanged.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(512L << 20, device.displayBriefMemory());
	}

	@Test
	public void reportsStorage() {
		String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals(sdPath, device.getSDCardPath());
		// The project directory is the SD path plus WXQY, with a trailing slash.
		assertEquals(sdPath + "/WXQY/", device.getProjectSdDir());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(device.isSDCardActive());
		// MEDIA_REMOVED is expected to count as inactive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(device.isSDCardActive());
		// Registered with 1000 total, 300 free and 200 available blocks; the expected size is 196
		// blocks of ShadowStatFs.BLOCK_SIZE, which matches neither the free count nor the
		// available count.
		ShadowStatFs.registerStats(sdPath, 1000, 300, 200);
		assertEquals(ShadowStatFs.BLOCK_SIZE * 196L, device.getSDCardFreeSize());
	}

	@Test
	public void followsTheActiveNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(device.isNetWorkWifi());
		assertFalse(device.isNetWorkMoble());
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(device.isNetWorkWifi());
		assertTrue(device.isNetWorkMoble());
		// With no active network, both checks must give false rather than throw.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(device.isNetWorkWifi());
		assertFalse(device.isNetWorkMoble());
	}

	@Test
	public void readsAssets() {
		// getFileStream must return the raw bytes with their newlines, while readAssets joins the
		// lines without them, so hero=1\nlevel=3\n becomes hero=1level=3.
		assertArrayEquals("hero=1\nlevel=3\n".getBytes(StandardCharsets.UTF_8), device.getFileStream("config.txt"));
		assertEquals("hero=1level=3", AndoridAssetsUtil.readAssets("config.txt", activity));
		// A missing asset gives null from both helpers rather than an exception.
		assertNull(device.getFileStream("missing.txt"));
		assertNull(AndoridAssetsUtil.readAssets("missing.txt", activity));
	}

	@Test
	public void updatesTheApkFromAPatch() throws Exception {
		File dir = Files.createTempDirectory("update").toFile();
		File oldApk = new File(dir, "old.apk"), wanted = new File(dir, "wanted.apk");
		File patch = new File(dir, "update.patch"), newApk = new File(dir, "new.apk");
		Files.write(oldApk.toPath(), "game build 1: heroes, maps, sounds".repeat(50).getBytes(StandardCharsets.UTF_8));
		Files.write(wanted.toPath(), "game build 2: heroes, maps, sounds, quests".repeat(50).getBytes(StandardCharsets.UTF_8));
		// Runs bsdiff as old, new, patch and requires exit code 0, so a missing tool fails here
		// and not in the patch step.
		assertEquals(0, new ProcessBuilder("bsdiff", oldApk.getPath(), wanted.getPath(), patch.getPath())
				.inheritIO().start().waitFor());

		device.bspatchSync("MsgRoot", "OnPatched", oldApk.getPath(), newApk.getPath(), patch.getPath());
		// Runs what is already queued on the main Looper before polling.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = null;
		// Polls up to 100 × 100 ms = 10 s for the install activity, because its start is expected
		// to arrive after bspatchSync has returned.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(100);
			install = shadowOf(activity).getNextStartedActivity();
		}

		// The player must have logged quit, new.apk must equal wanted.apk byte for byte, and the
		// install Intent must be ACTION_VIEW on new.apk with the APK MIME type.
		assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(log -> log.msg.equals("quit")));
		assertArrayEquals(Files.readAllBytes(wanted.toPath()), Files.readAllBytes(newApk.toPath()));
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(newApk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
