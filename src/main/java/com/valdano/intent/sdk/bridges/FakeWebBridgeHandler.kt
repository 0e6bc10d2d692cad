package com.valdano.intent.sdk.bridges

import android.webkit.JavascriptInterface

/** "SMSManager" and "PermissionManager": the SDK reads no SMS and asks for no permission, so the page is told no. */
class FakeWebBridgeHandler {
    @JavascriptInterface
    fun isPermissionGranted(permission: String?): Boolean = false

    @JavascriptInterface
    fun startSmsListener(): Boolean = false
}
