/*
 * Stand-in for the payment gateway's com.razorpay Checkout (README.md, stubs/): only the members
 * that AddCashActivity calls. No payment can be made: open() answers unpaid, through the
 * activity's onPaymentError.
 */
package com.razorpay;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Checkout {

    /** The error code that open() reports. */
    public static final int PAYMENT_NOT_AVAILABLE = 0;

    public static void preload(Context context) {
    }

    public static void clearUserData(Context context) {
    }

    public void setImage(int drawable) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultWithDataListener) {
            ((PaymentResultWithDataListener) activity).onPaymentError(PAYMENT_NOT_AVAILABLE,
                    "Payment not available", new PaymentData());
        }
    }
}
