/*
 * Request fields carrying the Razorpay order id, payment id and signature strings.
 */
package com.app.model.webrequestmodel;

import com.app.appbase.AppBaseRequestModel;

public class DataOrderRequestModel extends AppBaseRequestModel {
    public String razorpay_order_id, razorpay_payment_id, razorpay_signature;
}
