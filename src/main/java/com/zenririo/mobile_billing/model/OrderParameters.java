/*
 * Holds the pay code, name and price of one order as strings; only the pay code has a getter.
 */
package com.zenririo.mobile_billing.model;

public class OrderParameters {
    private String paycode;
    private String name;
    private String price;

    public OrderParameters(String paycode, String name, String price) {
        this.paycode = paycode;
        this.name = name;
        this.price = price;
    }

    public String getPaycode() {
        return paycode;
    }
}
