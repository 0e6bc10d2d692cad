package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A payment order from the server: the gateway's order id and prefill values, or a payment link
 * with the callback URL that ends it.
 */
public class CreateOrderModel extends AppBaseModel {
    private String rorderid, email, phone, paymentLink, callback;

    public String getRorderid() {
        return rorderid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPaymentLink() {
        return paymentLink;
    }

    public String getCallback() {
        return callback;
    }
}
