/*
 * Wraps one operator billing order in the TinIAP purchase flow. The constructor sets billing up
 * once. _purchase then shows a progress dialog, places the order, dismisses the dialog and reports
 * through onPurchaseSuccess or onPurchaseError.
 */
package com.brinovel.libtinman;

import com.zenririo.mobile_billing.IOrderResult;
import com.zenririo.mobile_billing.TinMoblieBilling;
import com.zenririo.mobile_billing.model.OrderParameters;

/**
 * The TinIAP that orders through the billing classes of the SIM's operator. Only China Mobile
 * ("mobile") has billing classes; a purchase on another operator ends in onPurchaseError.
 */
class TinIAPStore extends TinIAP {
	/**
	 * Stays null when the operator is not "mobile" or when setup threw; _purchase then fails at
	 * once, with no dialog.
	 */
	private TinMoblieBilling billing;

	TinIAPStore(String teleOperator) {
		if ("mobile".equals(teleOperator)) {
			try {
				billing = TinMoblieBilling.create(mContext, TinMoblieBilling.BillingPlatForm.MobileGameBase);
				billing.Init(null);
			} catch (Exception e) {
				e.printStackTrace();
				billing = null;
			}
		}
	}

	@Override
	public void _purchase(final String paycode, final String name, String price) {
		if (billing == null) {
			onPurchaseError(paycode, name);
			return;
		}
		showProgressDialog();
		try {
			billing.order(new OrderParameters(paycode, name, price), new IOrderResult() {
				public void onSuccess(OrderParameters orderParameters) {
					dismissProgressDialog();
					onPurchaseSuccess(paycode, name);
				}

				// Error and cancel end the same way as a failed purchase, so callers only learn
				// whether it succeeded.
				public void onError(String reason, OrderParameters orderParameters) {
					dismissProgressDialog();
					onPurchaseError(paycode, name);
				}

				public void onCancel(OrderParameters orderParameters) {
					dismissProgressDialog();
					onPurchaseError(paycode, name);
				}
			});
		} catch (Exception e) {
			dismissProgressDialog();
			onPurchaseError(paycode, name);
		}
	}
}
