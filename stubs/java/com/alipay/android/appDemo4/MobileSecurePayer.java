/* Stand-in for the mobile payment plug-in's payer (a payment service, not rebuilt here). It answers
 * a second later, unpaid unless a test's own call to setPaid(true) lets it pay; the result carries
 * a sign of its content that ResultChecker checks. */
package com.alipay.android.appDemo4;

import android.app.Activity;
import android.os.Handler;

public class MobileSecurePayer {
	private static boolean paid;

	/** For tests only: whether payments succeed from now on. */
	public static void setPaid(boolean pays) {
		paid = pays;
	}

	public boolean pay(String info, Handler handler, int what, Activity activity) {
		String result = info + "&sign=\"" + ResultChecker.sign(info) + "\"";
		String status = paid ? "resultStatus={9000};memo={}" : "resultStatus={6001};memo={用户中途取消}";
		String answer = status + ";result={" + result + "}";
		handler.sendMessageDelayed(handler.obtainMessage(what, answer), 1000);
		return true;
	}
}
