package bridge

/** What the payment page asks of its activity, through BridgeHandler ("NativeSDK"). */
interface WebBridgeListener {
    fun onBridgeCallBack(callback: String?, arg1: String?, arg2: String?, uuid: String?, data: String?)

    fun requestWithCallback(uuid: String?, subEntityId: String, context: Long, callback: String?)

    fun invokeAppIntent(uuid: String?, intentUrl: String, packageName: String?, callback: String?)

    fun handleWebViewResult(webViewResult: String?)
}
