/*
 * Login request fields: device id, token and type, plus username, otp and password.
 */
package com.app.model.webrequestmodel;

public class LoginRequestModel extends AppBaseRequestModel {
    public String device_id,devicetoken,username,devicetype,otp,password;
}
