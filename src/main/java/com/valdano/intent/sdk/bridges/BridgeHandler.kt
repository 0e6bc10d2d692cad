/*
 * JavaScript bridge that forwards the payment page's calls to the WebBridgeListener found in its
 * init bundle. ObjectFactory builds it and runs init with that bundle. Because isCachingAllowed is
 * false, it never keeps the instance, so each build reads the listener again. Until a listener is
 * found, every call is dropped without error.
 */
package com.valdano.intent.sdk.bridges

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import app.sdk.sendIntentStarted
import bridge.WebBridgeListener
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import core.ObjectFactory

/** "NativeSDK": hands the payment page's requests to the activity (the "bridgeCallback" of its bundle). */
class BridgeHandler : ObjectFactoryInitializationStrategy {
    private var listener: WebBridgeListener? = null

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        // With no bundle, or no "bridgeCallback" in it, the listener stays null.
        listener = initializationBundle?.getValue("bridgeCallback", null) as WebBridgeListener?
    }

    override fun isCachingAllowed(): Boolean = false

    @JavascriptInterface
    fun requestWithCallback(uuid: String?, subEntityId: String, context: Long, callback: String?) {
        listener?.requestWithCallback(uuid, subEntityId, context, callback)
    }

    /** Opening an app starts an activity, so it runs on the main thread. */
    @JavascriptInterface
    fun invokeAppIntent(uuid: String?, intentUrl: String, packageName: String?, callback: String?) {
        sendIntentStarted(intentUrl, uuid, callback)
        // sendIntentStarted runs first on the calling thread, and only then is the listener's
        // launch queued on the main looper.
        Handler(Looper.getMainLooper()).post { listener?.invokeAppIntent(uuid, intentUrl, packageName, callback) }
    }

    @JavascriptInterface
    fun handleWebViewResult(webViewResult: String?) {
        listener?.handleWebViewResult(webViewResult)
    }
}
