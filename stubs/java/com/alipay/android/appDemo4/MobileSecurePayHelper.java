/* Stand-in for the mobile payment plug-in's installer helper (a payment service, not rebuilt here):
 * the plug-in counts as installed when the PackageManager knows its package. */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class MobileSecurePayHelper {
	private static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private final Activity activity;

	public MobileSecurePayHelper(Activity activity) {
		this.activity = activity;
	}

	public boolean isMobile_spExist() {
		try {
			activity.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean detectMobile_sp() {
		boolean exists = isMobile_spExist();
		if (!exists) {
			new AlertDialog.Builder(activity).setTitle("安装提示")
					.setMessage("为保证您的交易安全，需要您安装安全支付服务，才能进行付款。")
					.setPositiveButton("确定", null).show();
		}
		return exists;
	}
}
