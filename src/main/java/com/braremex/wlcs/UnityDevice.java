/*
 * Wraps Android device services for a Unity player: vibration, package and APK version lookups,
 * external storage paths and free space, network type, memory, asset bytes, and APK self-update.
 * init must run first; it builds the shared instance from an Activity that every instance method
 * reads. Updates either go to MessageService as three file paths, or run here: bspatchSync stops
 * Unity, rebuilds the new APK from the old one plus a patch through the native bspatch, and then
 * opens the installer. unityInstance must be assigned before bspatchSync runs.
 */
package com.braremex.wlcs;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;

import com.braremex.jy.uc.AlipayManager;
import com.braremex.jy.uc.MessageService;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UnityDevice {
	static {
		// Loads the native code behind bspatch when the class first initialises; if the library is
		// absent, that first use throws UnsatisfiedLinkError.
		System.loadLibrary("bsdiffjni");
	}

	/**
	 * Leaves activity, vibrator and mHandler unset; only the Activity constructor fills the fields
	 * the instance methods use.
	 */
	public UnityDevice() {
	}

	/**
	 * Each call replaces the shared instance with a new one.
	 */
	public static void init(Activity activity){
		instance = new UnityDevice(activity);
		AlipayManager.init(activity);
		instance.displayBriefMemory();
	}

	public UnityDevice(Activity act) {
		activity = act;
		// The Handler binds to the looper of the thread running this constructor, and bspatchSync
		// posts its work there.
		mHandler = new Handler();
		vibrator = (Vibrator) activity
				.getSystemService(Context.VIBRATOR_SERVICE);
		// The path ends in a slash so callers can append file names; mkdir creates only this last
		// directory, not missing parents.
		projectSdDir=getSDCardPath()+"/WXQY/";
		File fle = new File(projectSdDir);
		if(!fle.exists())
			fle.mkdir();
	}

	public static UnityDevice instance;

	public void vibrate(int millisec) {
		vibrator.vibrate(millisec);
	}

	public void stopVibrate() {
		vibrator.cancel();
	}

	public String getVersion() {
		PackageManager manager = activity.getPackageManager();
		PackageInfo info = null;
		String version = "";
		try {
			// If the package is not found, the empty string from above is returned.
			info = manager.getPackageInfo(activity.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");

		activity.startActivity(intent);
	}

	public String getApkPath() {
		ApplicationInfo appInfo = activity.getApplicationInfo();
		return appInfo.sourceDir;
	}

	public String getSDCardPath() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		return sdcardDir.getAbsolutePath();
	}

	public long getSDCardFreeSize() {
		StatFs fs = new StatFs(getSDCardPath());
		// Holds back four blocks: with 4096-byte blocks and 1000 available, the result is 4096 ×
		// 996 = 4,079,616 bytes. With fewer than four available blocks the result is negative.
		return fs.getBlockSize() * (fs.getAvailableBlocks() - 4L);
	}

	public boolean isSDCardActive() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String getProjectSdDir() {
		return projectSdDir;
	}

	public boolean isNetWorkWifi() {
		ConnectivityManager connectMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		// With no active network, networkInfo is null and the result is false.
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			return true;
		else
			return false;
	}

	public boolean isNetWorkMoble() {
		ConnectivityManager connectMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			return true;
		else
			return false;
	}

	private String projectSdDir;
	private Vibrator vibrator;

	public UnityPlayer unityInstance;

	public Activity activity;
	private Handler mHandler;

	public void bspatchSync(String obj, String funcName, final String oldFilePath,
			final String newFilePath, final String patchFilePath) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The patch runs on its own thread so the Handler's thread is not blocked. Unity
				// quits first, then the patch is applied, then the installer opens. bspatch
				// returns nothing, so installApk runs once bspatch returns.
				new Thread() {
					public void run() {
						unityInstance.quit();

						UnityDevice.bspatch(oldFilePath, newFilePath,
								patchFilePath);
						installApk(newFilePath);
					};
				}.start();
			}
		});
	}
	public static native void bspatch(String oldFilePath, String newFilePath, String patchFilePath);

	public String getApkVersion(String apkPath) {
		String version = null;
		PackageInfo apkInfo = null;
		PackageManager pm = activity.getPackageManager();
		apkInfo = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		// getPackageArchiveInfo yields null for a file it cannot parse, and then the result is
		// null.
		if (apkInfo != null)
			version = apkInfo.versionName;

		return version;
	}

	public long displayBriefMemory() {
		final ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();

		activityManager.getMemoryInfo(info);
		if (info.threshold != 1024000)
			info.threshold = 1024000;
		// Available system memory in bytes, read from the info object that getMemoryInfo filled.
		return info.availMem;
	}

	public void serviceBindClient(String oldFilePath, String newFilePath,
			String patchFilePath) {
		Intent intent = new Intent(activity, MessageService.class);
		Bundle bundle = new Bundle();
		// MessageService reads these three keys from the intent's extras.
		bundle.putString("oldFilePath", oldFilePath);
		bundle.putString("newFilePath", newFilePath);
		bundle.putString("patchFilePath", patchFilePath);
		intent.putExtras(bundle);
		activity.startService(intent);
	}

	public String getPhoneModel() {
		return Build.MODEL;
	}

	public byte[] getFileStream(String fileName){
		AssetManager assets = activity
				.getAssets();
		byte[] fileByte = null;
		try
		{
			InputStream inputStream = assets.open(fileName);
			try
			{
				// available() only sets the starting capacity; the loop reads 8192-byte chunks
				// until read returns -1.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(inputStream.available());
				byte[] buffer = new byte[8192];
				int count;
				while ((count = inputStream.read(buffer)) != -1)
				{
					outputStream.write(buffer, 0, count);
				}
				fileByte = outputStream.toByteArray();
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Stays null when the asset cannot be opened or read.
		return fileByte;
	}

}
