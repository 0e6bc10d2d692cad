/*
 * Promo-code reply with no fields of its own beyond those of AppBaseResponseModel.
 */
package com.app.model.webresponsemodel;

public class PromoCodeResponseModel extends AppBaseResponseModel {
}
