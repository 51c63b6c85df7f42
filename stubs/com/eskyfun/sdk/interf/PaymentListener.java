/*
 * Stand-in for the Eskyfun SDK's payment listener (the billing SDK can't be had here).
 */
package com.eskyfun.sdk.interf;

public interface PaymentListener {
    void setupHelperFailed(String errorMsg);

    void paymentStart(String msg);

    void paymentFailed(String errorMsg);

    void paymentSuccess(String orderID);

    void otherPaymentFinish();
}
