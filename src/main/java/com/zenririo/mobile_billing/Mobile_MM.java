/*
 * Adapts the mm.purchasesdk Purchase singleton to the IOrderResult contract. Init gives the
 * singleton the app ID and key and starts its initialization, whose outcome is only logged in
 * onInitFinish. order stores the caller's listener and submits the pay code to the same singleton.
 * Both calls pass the shared monPurchaseListener. Its onBillingFinish reports codes 102, 104 and
 * 1001 as success, and every other code as an error carrying the Purchase.getReason text.
 */
package com.zenririo.mobile_billing;

import android.util.Log;

import com.zenririo.mobile_billing.model.OrderParameters;
import com.zenririo.mobile_billing.model.TinMoblieBillingInit;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

class Mobile_MM extends TinMoblieBilling {

    /**
     * Only the listener of the latest order call is kept. onBillingFinish reports to it and skips
     * reporting when it is null.
     */
    private IOrderResult morderResult;

    OnPurchaseListener monPurchaseListener = new OnPurchaseListener() {

        public void onBillingFinish(int code, HashMap arg1) {
            switch (code) {
                case 102:
                case 104:
                case 1001:
                    if ((arg1 != null)) {
                        String LeftDay = (String) arg1.get("LeftDay"); // 剩余天数
                        String OrderId = (String) arg1.get("OrderId"); // 订单ID
                        String Paycode = (String) arg1.get("Paycode"); // 订购Paycode
                        String TradeID = (String) arg1.get("TradeID"); // 交易流水号
                        String OrderType = (String) arg1.get("OrderType"); // 订购类型
                    }
                    // Success is reported with a null argument, so none of the values read from
                    // the result map reach the caller.
                    if (morderResult != null) {
                        morderResult.onSuccess(null);
                    }
                    break;
                default:
                    // 除上述情况外，均为失败
                    if(morderResult != null){
                        // Purchase.getReason turns the numeric code into the message text passed
                        // to onError.
                        morderResult.onError(Purchase.getReason(code),null);
                    }
                    break;
            }

        }

        public void onInitFinish(int code) {
            // The initialization result is only logged here; no IOrderResult or other listener is
            // told whether init succeeded.
            String result = "初始化结果：" + Purchase.getReason(code);
            Log.d("test", "onInitFinish---" + code + "--" + result);
        }

        public void onBeforeApply() {

        }

        public void onAfterApply() {

        }

        public void onBeforeDownload() {

        }

        public void onAfterDownload() {

        }

        public void onQueryFinish(int code, HashMap arg1) {

        }

        public void onUnsubscribeFinish(int code) {

        }
    };

    /**
     * 设置应用信息并开始初始化，初始化结果在 onInitFinish 中返回
     *
     * @return 总是返回false
     */
    @Override
    public boolean Init(TinMoblieBillingInit moblieBillingInit) {
        // With no context, no init object, or a missing app ID or key, it returns false before
        // touching the SDK.
        if(mContext == null || moblieBillingInit == null ||moblieBillingInit.getAPPID() == null ||moblieBillingInit.getAPPKEY() == null)
            return false;

        Purchase purchase = Purchase.getInstance();
        purchase.setAppInfo(moblieBillingInit.getAPPID(), moblieBillingInit.getAPPKEY());

        purchase.init(mContext, monPurchaseListener);

        purchase.setTimeout(5000, 5000);
        // Returns false even after init has started, as the javadoc states. The real outcome shows
        // only in the onInitFinish log.
        return false;
    }

    @Override
    public void order(OrderParameters orderParameters, IOrderResult orderResult) throws Exception {
        morderResult = orderResult;
        // The result comes back through monPurchaseListener.onBillingFinish, which reads the
        // morderResult assigned on the line above.
        Purchase.getInstance().order(mContext, orderParameters.getPaycode(), monPurchaseListener);
    }
}
