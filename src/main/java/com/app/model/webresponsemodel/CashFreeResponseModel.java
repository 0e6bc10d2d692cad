/*
 * Adds no fields beyond the base reply's flag, code and message.
 */
package com.app.model.webresponsemodel;

public class CashFreeResponseModel extends AppBaseResponseModel {
}
