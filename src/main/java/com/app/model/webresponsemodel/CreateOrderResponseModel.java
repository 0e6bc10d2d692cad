/*
 * Wraps one payment order, read from the reply's data field, as a CreateOrderModel.
 */
package com.app.model.webresponsemodel;

import com.app.model.CreateOrderModel;

public class CreateOrderResponseModel extends AppBaseResponseModel {
    private CreateOrderModel data;

    public CreateOrderModel getData() {
        return data;
    }
}
