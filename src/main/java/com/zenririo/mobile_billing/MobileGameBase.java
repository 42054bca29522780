/*
 * Connects the GameInterface billing SDK to the IOrderResult callbacks. Init initializes the SDK,
 * passing mContext cast to an Activity. order stores the caller's listener and starts billing for
 * the pay code. The shared ipayCallback later routes the SDK's result code to the listener that is
 * stored at that time.
 */
package com.zenririo.mobile_billing;

import android.app.Activity;

import cn.cmgame.billing.api.GameInterface;

import com.zenririo.mobile_billing.model.OrderParameters;
import com.zenririo.mobile_billing.model.TinMoblieBillingInit;

class MobileGameBase extends TinMoblieBilling {

    /**
     * Holds only the listener from the most recent order call, and ipayCallback reports each
     * result to it.
     */
    private IOrderResult mOrderResult ;

    GameInterface.IPayCallback ipayCallback = new GameInterface.IPayCallback() {
        public void onResult(int resultCode , String billingIndex, Object arg2) {
            OrderParameters mOrderParameters = new OrderParameters(billingIndex,null,null);
            // Result code 1 maps to onSuccess, 2 to onError and 3 to onCancel. Any other code
            // returns without notifying the listener.
            switch (resultCode) {
                case 1:
                    if(mOrderResult != null){
                        mOrderResult.onSuccess(null);
                    }
                    break;
                case 2:
                    if(mOrderResult != null){
                        mOrderResult.onError("购买失败",null);
                    }
                    break;
                case 3:
                    if(mOrderResult != null){
                        mOrderResult.onCancel(null);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean Init(TinMoblieBillingInit mInit) {
        GameInterface.initializeApp((Activity)mContext);
        return true;
    }

    @Override
    public void order(OrderParameters orderParameters, IOrderResult orderResult) throws Exception {

        // The listener is stored before the argument checks, so it stays in place even when the
        // method throws.
        mOrderResult = orderResult;
        if(orderParameters == null)throw new Exception(" orderParameters is null !");
        if(orderParameters.getPaycode() == null)throw new Exception("(orderParameters.getPaycode()  is  null");
        // The outcome is not returned here; it arrives later through ipayCallback.onResult.
        GameInterface.doBilling(mContext, true, true, orderParameters.getPaycode(),
                null, ipayCallback);
    }
}
