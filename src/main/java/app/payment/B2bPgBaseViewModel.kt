/*
 * Base ViewModel for the B2B payment gateway calls, which turns a server reply into a `B2bResult`
 * on `resultLiveData`. Subclasses build and send the request in `startCall` and call
 * `handleSuccess` or `handleFailure` when the reply comes back. `handleSuccess` stores the raw
 * body, runs the subclass's `parseResult` and posts the parsed result. `handleFailure` picks a
 * failure reason and posts an `ApiFailureResponse`. Every path records a tracking event, and
 * tracking errors are caught and logged so they never block the posted result.
 */
package app.payment

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import factoryinit.FactoryInitStrategy
import logging.Logger
import models.SdkContext
import payment.result.B2bResult
import payment.result.PaymentResponse

internal abstract class B2bPgBaseViewModel(objectFactory: ObjectFactory, bundle: Bundle?) : ViewModel() {

    val factory: ObjectFactory = objectFactory
    val helper: FactoryInitStrategy = objectFactory.get(
        FactoryInitStrategy::class.java
    )
    /**
     * Null when the bundle is null or the key is absent.
     */
    val openIntentWithApp: String? = bundle?.getString("openIntentWithApp")
    val sdkContext: SdkContext? = bundle?.getParcelable<SdkContext>("sdk_context")
    /**
     * Holds the last successful raw body, set before it is parsed.
     */
    var response: String? = null
    val resultLiveData = MutableLiveData<B2bResult>()
    val loadingLiveData = MutableLiveData(false)

    /**
     * Called only from `handleSuccess`; turns the raw body into one of the `PaymentResponse`
     * cases.
     */
    abstract fun parseResult(responseString: String): PaymentResponse

    fun handleSuccess(response: String) {
        this.response = response
        // The event is wrapped in try/catch so a failed event lookup or send cannot stop the
        // result below from being posted.
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            eventTracker.track(eventTracker.createEvent("B2B_PG_API_CALL_SUCCESS"))
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event", e)
        }
        // `postValue` lets this run on a background thread, with observers getting the value on
        // the main thread.
        resultLiveData.postValue(B2bResult.B2bApiResult(parseResult(response)))
        loadingLiveData.postValue(false)
    }

    fun handleFailure(responseString: String?, responseCode: Int) {
        val connectivityManager = ObjectFactory.appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
        // False when there is no active network at all.
        val isConnected =
            connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true
        // Connectivity wins over the server text. Offline with code 500 and body "err" gives
        // "Network unavailable."; online with a null body and code 404 gives "Something went
        // wrong: 404".
        val failReason = when {
            !isConnected -> "Network unavailable."
            responseString == null -> "Something went wrong: $responseCode"
            else -> responseString
        }
        val eventData = mapOf(
            "responseCode" to responseCode.toString(),
            "error" to failReason
        )
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val eventPayload = eventTracker.createEvent("B2B_PG_API_CALL_FAILED")
            for ((key, value) in eventData) {
                eventPayload.put(key, value)
            }
            eventTracker.track(eventPayload)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event", e)
        }
        // Failures use the same `B2bApiResult` wrapper as successes, so one observer of
        // `resultLiveData` sees both.
        resultLiveData.postValue(
            B2bResult.B2bApiResult(
                PaymentResponse.ApiFailureResponse(
                    responseCode, failReason
                )
            )
        )
        loadingLiveData.postValue(false)
    }

    /**
     * Subclasses call this first so the start event is recorded before their request goes out.
     */
    open fun startCall() {
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            eventTracker.track(eventTracker.createEvent("B2B_PG_API_CALL_STARTED"))
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event", e)
        }
    }



    companion object {
        fun trackIntentFailure(
            intentUri: String?, targetPackageName: String?, failureReason: String
        ) {
            // `intentUri` and `targetPackageName` may be null, and nulls are put into the event as
            // they are.
            val eventData = mapOf("intentUri" to intentUri, "targetPackageName" to targetPackageName, "failureReason" to failureReason)
            try {
                val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
                val eventPayload = eventTracker.createEvent("B2B_PG_OPEN_APP_FOR_INTENT_FAILED")
                for ((key, value) in eventData) {
                    eventPayload.put(key, value)
                }
                eventTracker.track(eventPayload)
            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event", e)
            }
        }
    }
}
