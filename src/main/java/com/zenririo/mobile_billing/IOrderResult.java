/*
 * Receives the outcome of a billing order: success, an error with a reason, or a cancel, each with
 * that order's parameters.
 */
package com.zenririo.mobile_billing;

import com.zenririo.mobile_billing.model.OrderParameters;

public interface IOrderResult {
    void onSuccess(OrderParameters orderParameters);

    void onError(String reason, OrderParameters orderParameters);

    void onCancel(OrderParameters orderParameters);
}
