package com.app.model;

import com.app.appbase.AppBaseModel;

/**
 * A payment as TransactionDetailDialog receives it (as JSON); no screen reads its fields yet.
 */
public class PaymentModel extends AppBaseModel {
}
