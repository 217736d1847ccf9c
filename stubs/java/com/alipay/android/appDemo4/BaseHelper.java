/* Stand-in for the mobile payment plug-in's UI and log helpers (a payment service, not rebuilt here). */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {
	public static ProgressDialog showProgress(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void showDialog(Activity activity, String title, String message, int iconRes) {
		new AlertDialog.Builder(activity).setIcon(iconRes).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static void log(String tag, String message) {
		Log.i(tag, message);
	}
}
