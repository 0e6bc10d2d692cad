package com.app.model.webresponsemodel;

import com.app.appbase.AppBaseRequestModel;

/**
 * The amount of a payment order, handed back with the order's reply.
 */
public class CreateOrderRequestModel extends AppBaseRequestModel {
    public String amount;
}
