/* Stand-in for the carrier billing SDK (a billing service, not rebuilt here). Init is always
 * ready; an order answers unpaid unless a test's own call to setPaid(true) lets it pay. */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int ORDER_UNPAID = 401;

	private static final Purchase instance = new Purchase();
	private static boolean paid;

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: whether orders are paid from now on. */
	public static void setPaid(boolean pays) {
		paid = pays;
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		case ORDER_UNPAID:
			return "订购未支付";
		default:
			return "未知结果码 " + code;
		}
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int count, OnPurchaseListener listener) {
		if (!paid) {
			listener.onBillingFinish(ORDER_UNPAID, null);
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("OrderId", UUID.randomUUID().toString());
		result.put("TradeID", UUID.randomUUID().toString());
		result.put("Paycode", payCode);
		listener.onBillingFinish(ORDER_OK, result);
	}
}
