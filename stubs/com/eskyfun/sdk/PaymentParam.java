/*
 * Stand-in for the Eskyfun SDK's payment request (the billing SDK can't be had here).
 */
package com.eskyfun.sdk;

public class PaymentParam {
    final String productId;
    final String price;
    final String currency;
    final String extraInfo;

    public PaymentParam(String productId, String price, String currency, String extraInfo) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.extraInfo = extraInfo;
    }
}
