/*
 * Request fields pairing a phone number with the OTP to check.
 */
package com.app.model.webrequestmodel;

public class VerifyOtpRequestModel extends AppBaseRequestModel {
    public String phone ,otp;
}
