package app.bridge

import aidl.MerchantBridge
import android.os.IBinder
import core.ObjectFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class SendRequestJob(
    private val connection: BridgeServiceConnection,
    private val binder: IBinder?
) {
    suspend fun execute() {
        var response: String? = null
        try {
            val methodName = connection.method.methodName
            val constraints = connection.method.toJson()
            
            Logger.debug("SdkToApp", "Making req : $methodName")
            Logger.info("SdkToApp", "sending constraints: $constraints")
            
            // A binder in the same process returns its local implementation, otherwise a proxy
            // carries calls across processes. A null binder makes the !! below throw, which is
            // caught, so the response stays null.
            val bridge = if (binder == null) null else 
                (binder.queryLocalInterface(MerchantBridge.Stub.DESCRIPTOR) as? MerchantBridge 
                    ?: MerchantBridge.Stub.Proxy(binder))

            response = bridge!!.sendRequest(
                methodName, 
                constraints,
                ObjectFactory.appContext.packageName
            )
            
            ObjectFactory.logResponse(methodName, response)
        } catch (e: Exception) {
            Logger.error("SdkToApp", "error in communication", e)
        } finally {
            // Runs after success and failure alike. After any error the callback gets null on the
            // main thread, and it always runs before the service is unbound. A job cancelled by a
            // disconnect skips it (the failure went out already) and still unbinds.
            try {
                withContext(Dispatchers.Main) {
                    connection.sendResponse(response)
                }
            } finally {
                connection.unbindService()
            }
        }
    }
}
