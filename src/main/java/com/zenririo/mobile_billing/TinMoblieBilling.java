/*
 * Base of the billing back ends. create loads a subclass of this package by reflection, named
 * after an enum constant, and hands it the context. Callers then Init it and place orders, whose
 * outcome goes to an IOrderResult.
 */
package com.zenririo.mobile_billing;

import android.content.Context;

import com.zenririo.mobile_billing.model.OrderParameters;
import com.zenririo.mobile_billing.model.TinMoblieBillingInit;

public abstract class TinMoblieBilling {
    protected Context mContext;

    /**
     * Creates the billing class of the platform (com.zenririo.mobile_billing.&lt;platform&gt;) for the context.
     */
    public static TinMoblieBilling create(Context context, BillingPlatForm platform) throws Exception {
        // For example, Mobile_MM loads com.zenririo.mobile_billing.Mobile_MM, so each enum
        // constant must keep the exact simple name of its class. A missing class throws
        // ClassNotFoundException, and newInstance needs an accessible no-argument constructor.
        Class<?> class1 = Class.forName("com.zenririo.mobile_billing." + platform.toString());
        TinMoblieBilling billing = (TinMoblieBilling) class1.newInstance();
        billing.mContext = context;
        return billing;
    }

    public enum BillingPlatForm {
        MobileGameBase, Mobile_MM,
    }

    public abstract boolean Init(TinMoblieBillingInit init);

    public abstract void order(OrderParameters orderParameters, IOrderResult orderResult) throws Exception;
}
