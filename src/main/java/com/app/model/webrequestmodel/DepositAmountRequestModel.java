/*
 * Request fields for a deposit: an amount and a pcode, both strings.
 */
package com.app.model.webrequestmodel;

import com.app.appbase.AppBaseRequestModel;

public class DepositAmountRequestModel extends AppBaseRequestModel {
    public String amount,pcode;
}
