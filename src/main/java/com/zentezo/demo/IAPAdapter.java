/*
 * Default purchase listener: every callback is empty except onBillingFinish, which turns the
 * billing result into one readable line and prints it to standard output. Subclasses such as the
 * one in AlipayManager override the callbacks they need.
 */
package com.zentezo.demo;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class IAPAdapter implements OnPurchaseListener {

	@Override
	public void onAfterApply() {
	}

	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1) {
		
		String result;
		if (code == 102 || code == 104) {
			result = "订购结果：订购成功";
		} else {
			// For failures, the text comes from Purchase.getReason for that code.
			result = "订购结果：" + Purchase.getReason(code);
		}

		// Details are added only on success with a non-null map, and blank values are skipped.
		// Example: code 102 with only OrderId "A1" prints "订购结果：订购成功,OrderID ： A1".
		if ((code == 102 || code == 104) && arg1 != null) {
			String leftday = (String) arg1.get("LeftDay");
			if (leftday != null && leftday.trim().length() != 0) {
				result += ",剩余时间 ： " + leftday;
			}

			String orderID = (String) arg1.get("OrderId");
			if (orderID != null && orderID.trim().length() != 0) {
				result += ",OrderID ： " + orderID;
			}

			String paycode = (String) arg1.get("Paycode");
			if (paycode != null && paycode.trim().length() != 0) {
				result += ",Paycode:" + paycode;
			}

			String tradeID = (String) arg1.get("TradeID");
			if (tradeID != null && tradeID.trim().length() != 0) {
				result += ",tradeID:" + tradeID;
			}

			String ordertype = (String) arg1.get("OrderType");
			if (ordertype != null && ordertype.trim().length() != 0) {
				result += ",ORDERTYPE:" + ordertype;
			}
		}
		System.out.println(result);
	}

	@Override
	public void onInitFinish(int code) {
	}

	@Override
	public void onQueryFinish(int code, HashMap arg1) {
		
	}

	@Override
	public void onUnsubscribeFinish(int code) {
		
	}
}
