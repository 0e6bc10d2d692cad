package com.app.model.webresponsemodel;

/**
 * The refer-code reply: the user with the referral bonuses.
 */
public class ReferResponseModel extends ProfileResponseModel {
}
