/*
 * Stand-in for the payment gateway's com.razorpay PaymentResultWithDataListener (see Checkout):
 * the activity that opens the checkout gets its result here.
 */
package com.razorpay;

public interface PaymentResultWithDataListener {
    void onPaymentSuccess(String paymentId, PaymentData paymentData);

    void onPaymentError(int code, String response, PaymentData paymentData);
}
