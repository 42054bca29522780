// Stand-in for the China Mobile game billing SDK (cn.cmgame.billing.api): a plain billing
// stand-in that answers unpaid; only a test's own call (setting "paid" by reflection) makes it answer paid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;

public class GameInterface {
	public interface IPayCallback {
		/** resultCode: 1 paid, 2 failed, 3 cancelled. */
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	private static boolean paid = false;
	private static boolean initialized = false;

	public static void initializeApp(Activity activity) {
		initialized = activity != null;
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(initialized && paid ? 1 : 2, billingIndex, null);
	}
}
