package npzhg

import logging.Logger

/** Receives the reply of the bridge that init establishes (only a failure to bind gives one). */
object EstablishBridgeCallback : (String?) -> Unit {
    override fun invoke(response: String?) {
        Logger.debug("SdkMetrics", "establish bridge result : $response")
    }
}
