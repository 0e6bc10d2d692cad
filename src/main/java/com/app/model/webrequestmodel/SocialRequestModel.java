/*
 * Social sign-in request fields: social id, login type, device data, email and phone.
 */
package com.app.model.webrequestmodel;

public class SocialRequestModel extends AppBaseRequestModel {
    public String socialid,logintype,devicetype,devicetoken,email,phone;
}
