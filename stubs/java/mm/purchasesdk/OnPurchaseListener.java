// Stand-in for the China Mobile MM purchase SDK (mm.purchasesdk): the purchase listener.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBillingFinish(int code, HashMap result);

	void onInitFinish(int code);

	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onQueryFinish(int code, HashMap result);

	void onUnsubscribeFinish(int code);
}
