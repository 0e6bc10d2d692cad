package cleanup

import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import core.ObjectFactory

/** Drops the cached web-page objects that hold a fragment, once it is destroyed. */
object FactoryCleanup {
    fun release(objectFactory: ObjectFactory) {
        ObjectFactory.objectCache.instances.remove(EazyOTPBridgeHandler::class.java)
    }
}
