package eazyotp

/** What EazyOTPBridgeHandler reports from the page's OTP form. */
interface EazyOtpCallback {
    fun onJsElementsDetected(selectedTextBoxJs: String, selectedSubmitJs: String, selectedResendJs: String?)

    fun onOtpResend(error: String)

    fun onOtpSubmitted(error: String)
}
