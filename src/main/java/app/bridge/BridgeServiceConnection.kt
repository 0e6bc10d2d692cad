/*
 * Binds a bridge service for a single BridgeMethod and passes its reply string to a callback. The
 * companion send builds the connection and an intent aimed at the resolved package, then binds
 * with auto-create. If binding fails or throws SecurityException, it reports a failure JSON built
 * with describeError(2). Once connected, a SendRequestJob runs with the binder on an IO coroutine.
 * A disconnect or dead binding while that job is active cancels it and reports failure with
 * describeError(1). The responseSent flag lets the first sendResponse call through and ignores
 * later ones.
 */
package app.bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import app.sdk.InstrumentResolver

import logging.Logger

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONObject

class BridgeServiceConnection(val objectFactory: ObjectFactory,
                              val method: BridgeMethod,
                              val requestCallback: (String?)->Unit): ServiceConnection {

    fun bindService(intent: Intent): Boolean {
        // A null appContext yields false, which send treats the same as a refused bind.
        return ObjectFactory.appContext?.bindService(intent,this,Context.BIND_AUTO_CREATE) ?: false
    }

    var connectionJob: Job? = null
    val responseSent = AtomicBoolean(false)

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        // For establishBridge, binding is the whole operation: no job starts, so no response is
        // produced by this class.
        if (method.methodName == "establishBridge") {
            return
        }
        // Keeping the job lets the disconnect and death callbacks tell whether a request is still
        // running.
        connectionJob = CoroutineScope(Dispatchers.IO).launch {
            SendRequestJob(this@BridgeServiceConnection,service).execute()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        Logger.debug("SdkToApp", "disconnected")
        // Failure is reported only while the job is active; after the job completes, a disconnect
        // is only logged.
        if (connectionJob?.isActive == true) {
            connectionJob?.cancel()
            connectionJob = null
            sendResponse(JSONObject().apply {
                put("result", false)
                put("failureReason", ErrorMessages.describeError(1))
            }.toString())
        }
    }

    override fun onBindingDied(name: ComponentName?) {
        Logger.debug("SdkToApp", "died")
        // The dead binding is released before any failure reply, whether or not a job was running.
        unbindService()
        if (connectionJob?.isActive == true) {
            connectionJob?.cancel()
            connectionJob = null
            sendResponse(JSONObject().apply {
                put("result", false)
                put("failureReason", ErrorMessages.describeError(1))
            }.toString())
        }
    }

    fun sendResponse(response: String?) {
        // A second call, such as a failure report arriving after a reply, is logged and dropped
        // without reaching the callback.
        if (!responseSent.get()) {
            responseSent.set(true)
            requestCallback(response)
            Logger.debug("SdkToApp", "sending response back: $response")
            // A null response is tracked as an empty result string.
            val data = mapOf("result" to (response ?: ""))
            // Report the result to the event tracker
            try {
                // The callback has already run, so a tracking error is only logged and never
                // changes the reply.
                val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
                val event = eventTracker.createEvent("APP_RESULT")
                for ((key, value) in data) {
                    event.put(key, value)
                }
                eventTracker.track(event)
            }
            catch(e: Exception) {
                Logger.error("EventDebug", "error in send event", e)
            }
        } else {
            Logger.debug("SdkToApp", "response already sent, ignoring $response")
        }
    }

    companion object {
        /**
         * Binds the wallet app's bridge service and sends it method; the callback gets the reply,
         * or the failure JSON when the service cannot be bound.
         */
        @JvmStatic
        fun send(objectFactory: ObjectFactory, method: BridgeMethod, callback: (String?) -> Unit) {
            val connection = BridgeServiceConnection(objectFactory, method, callback)
            val intent = Intent(InstrumentResolver.BRIDGE_ACTION).setPackage(InstrumentResolver.packageName(objectFactory))
            val bound = try {
                connection.bindService(intent)
            } catch (e: SecurityException) {
                Logger.error("SdkToApp", "unable to bind service", e)
                false
            }
            if (!bound) {
                connection.sendResponse(JSONObject().apply {
                    put("result", false)
                    put("failureReason", ErrorMessages.describeError(2))
                }.toString())
            }
        }
    }

    fun unbindService() {
        try {
            // Unbinding a connection that is no longer registered throws; the exception is logged
            // and swallowed.
            ObjectFactory.appContext?.unbindService(this)
        }
        catch(e: Exception) {
            Logger.error("SdkToApp","unable to unbind service",e)
        }
    }
}
