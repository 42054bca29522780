// Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk): a plain billing stand-in that
// answers unpaid; only a test's own call (setting "paid" by reflection) makes it answer paid.
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	static final int INIT_OK = 100;
	static final int ORDER_OK = 102;
	static final int NOT_INIT = 400;
	static final int NOT_PAID = 401;

	private static Purchase instance;
	private static boolean paid = false;
	private String appId;
	private boolean initialized;

	public static synchronized Purchase getInstance() {
		if (instance == null)
			instance = new Purchase();
		return instance;
	}

	public static String getReason(int code) {
		switch (code) {
			case INIT_OK:
				return "初始化成功";
			case ORDER_OK:
				return "订购成功";
			case NOT_INIT:
				return "未初始化";
			default:
				return "未付费";
		}
	}

	public void setAppInfo(String appId, String appKey) {
		this.appId = appId;
	}

	public void init(Context context, OnPurchaseListener listener) {
		initialized = context != null && appId != null;
		listener.onInitFinish(initialized ? INIT_OK : NOT_INIT);
	}

	public void setTimeout(int connectTimeout, int readTimeout) {
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		if (!initialized) {
			listener.onBillingFinish(NOT_INIT, null);
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		listener.onBillingFinish(paid ? ORDER_OK : NOT_PAID, result);
	}
}
