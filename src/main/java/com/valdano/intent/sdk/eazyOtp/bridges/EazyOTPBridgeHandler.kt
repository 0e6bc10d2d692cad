/*
 * Receives OTP page events from WebView JavaScript and forwards them to an EazyOtpCallback. init
 * reads the callback from the initialization bundle. Calls that arrive before init, or after an
 * init without that bundle entry, are only logged and then dropped.
 */
package com.valdano.intent.sdk.eazyOtp.bridges

import android.webkit.JavascriptInterface

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy

import core.ObjectFactory

import eazyotp.EazyOtpCallback

import logging.Logger

internal class EazyOTPBridgeHandler : ObjectFactoryInitializationStrategy{
    companion object {
        const val TAG = "EazyOTPBridgeHandler"
    }

    private var callback: EazyOtpCallback? = null
    override fun init(
        objectFactory: ObjectFactory,
        initializationBundle: ObjectFactory.InitializationBundle?
    ) {
        this.callback = initializationBundle?.getValue("EazyOTPBridgeHandlerCallback",null) as EazyOtpCallback?
    }

    override fun isCachingAllowed(): Boolean {
        return true
    }

    @JavascriptInterface
    fun onJSElementsDetected(selectedTextBoxJs: String?,selectedSubmitJs: String?, selectedResendJs: String?) {
        Logger.debug(TAG, "onJSElementsDetected: selectedTextBoxJs - $selectedTextBoxJs, selectedSubmitJs - $selectedSubmitJs, selectedResendJs - $selectedResendJs")
        // The resend selector is optional, but the text box and submit selectors must both be
        // present or the detection is ignored.
        if (selectedTextBoxJs!= null && selectedSubmitJs != null) {
            callback?.onJsElementsDetected(selectedTextBoxJs, selectedSubmitJs, selectedResendJs)
        }
    }

    @JavascriptInterface
    fun onOtpResend(error: String?) {
        Logger.debug(TAG, "onOtpResend $error")
        // Only a non-null error string is forwarded; a null argument reaches the log but not the
        // callback, as in onOtpSubmitted.
        if (error != null) {
            callback?.onOtpResend(error)
        }
    }

    @JavascriptInterface
    fun onOtpSubmitted(error: String?) {
        Logger.debug(TAG, "onOtpSubmitted $error")
        if (error != null) {
            callback?.onOtpSubmitted(error)
        }
    }
}
