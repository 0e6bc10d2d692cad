/*
 * Stand-in for the payment gateway's com.razorpay PaymentData (see Checkout): a payment's ids,
 * empty since the stand-in makes none.
 */
package com.razorpay;

public class PaymentData {
    private String paymentId, signature, orderId;

    public String getPaymentId() {
        return paymentId;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return orderId;
    }
}
