/*
 * Checks the text IAPAdapter.onBillingFinish prints to System.out for a filled result and for a
 * null one. printed swaps System.out for a buffer around a single call and restores it in finally,
 * so a throwing callback cannot leave the output redirected.
 */
package com.zentezo.demo;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import mm.purchasesdk.Purchase;

import org.junit.Test;

public class IAPAdapterTest {
	private static String printed(int code, HashMap<String, String> result) {
		PrintStream out = System.out;
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		System.setOut(new PrintStream(text, true));
		try {
			new IAPAdapter().onBillingFinish(code, result);
		} finally {
			System.setOut(out);
		}
		return text.toString().trim();
	}

	@Test
	public void describesTheOrderResult() {
		HashMap<String, String> result = new HashMap<>();
		result.put("LeftDay", "3");
		result.put("OrderId", "O-1");
		result.put("Paycode", "30000811");
		result.put("TradeID", "T-1");
		result.put("OrderType", "1");
		assertEquals("订购结果：订购成功,剩余时间 ： 3,OrderID ： O-1,Paycode:30000811,tradeID:T-1,ORDERTYPE:1",
				printed(104, result));
		// With a null map, only the reason from Purchase.getReason follows the prefix: 订购未支付 for
		// ORDER_UNPAID.
		assertEquals("订购结果：" + Purchase.getReason(Purchase.ORDER_UNPAID), printed(Purchase.ORDER_UNPAID, null));
	}
}
