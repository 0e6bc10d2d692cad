/*
 * Request fields for resending an OTP: atype, device id, device token and username.
 */
package com.app.model.webrequestmodel;

public class ResendOtpRequestModel extends AppBaseRequestModel {
    public String atype,device_id,devicetoken,username;
}
