/*
 * Runs the v2 pay call and maps its flat JSON reply to a `PaymentResponse`. `startCall` launches
 * the pay API call on the IO dispatcher, inside a scope whose job is cancelled in `onCleared`. For
 * PAY_PAGE requests it runs `fetchUserMappingId` alongside. When both calls succeed, the second
 * result fills `pageContext` before `handleSuccess` runs. `parseResult` hands that same holder out
 * in its `WebUrlResponse`.
 */
package app.payment

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valdano.intent.sdk.api.models.transaction.paymentMode.B2bPgPaymentModeType
import core.ObjectFactory
import flowversion.B2bPgV2RequestInternal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import logging.Logger
import data.JsonConverter
import payment.result.PaymentResponse
import zennonor.PgV2ApiResponse
import app.webbridge.WebResultHolder

internal class PgV2ViewModel(objectFactory: ObjectFactory, bundle: Bundle?) :
    B2bPgBaseViewModel(objectFactory, bundle), PgPaymentCall {

    /**
     * Exposes the base factory through the `PgPaymentCall` property.
     */
    override val objectFactory: ObjectFactory get() = factory

    /**
     * Construction throws if the bundle is null or has no "request".
     */
    override val request: B2bPgV2RequestInternal =
        bundle?.getParcelable<B2bPgV2RequestInternal>("request")!!
    val job = Job()
    /**
     * Coroutines launched here are children of `job`, so cancelling it in `onCleared` cancels
     * them.
     */
    val scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * One holder per ViewModel, written by `startCall` and returned by `parseResult`.
     */
    val pageContext = WebResultHolder()

    /**
     * Order of checks: UPI_COLLECT (case-insensitive), then a non-blank `intentUrl`, then a
     * non-blank `redirectUrl`, otherwise a parse failure.
     */
    override fun parseResult(responseString: String): PaymentResponse {
        val apiResponse = JsonConverter.fromJsonString(
            responseString, factory, PgV2ApiResponse::class.java
        ) ?: return PaymentResponse.ParseFailure(responseString)
        val paymentModeType = apiResponse.get("paymentModeType") as String?
        if (paymentModeType.equals("UPI_COLLECT", true)) {
            return PaymentResponse.DefaultResponse
        }
        (apiResponse.get("intentUrl") as String?)?.let { intentUrl ->
            if (intentUrl.isNotBlank()) return PaymentResponse.IntentResponse(
                intentUrl, openIntentWithApp ?: ""
            )
        }
        (apiResponse.get("redirectUrl") as String?)?.let { redirectUrl ->
            if (redirectUrl.isNotBlank()) {
                return PaymentResponse.WebUrlResponse(redirectUrl, pageContext)
            }
        }
        return PaymentResponse.ParseFailure(responseString)
    }

    override fun startCall() {
        super.startCall()
        // The handlers use `postValue`, so calling them from the IO dispatcher is fine.
        scope.launch(Dispatchers.IO) {
            // Both `async` blocks start before either is awaited, so the two calls run at the same
            // time.
            val apiResult = async { pgPaymentApiCall(this@PgV2ViewModel) }
            // The pay page context is only fetched alongside the API call for PAY_PAGE requests
            val payStatusResult = if (request.paymentModeType == B2bPgPaymentModeType.PAY_PAGE.name) {
                async { fetchUserMappingId(this@PgV2ViewModel) }
            } else null
            val payResult = apiResult.await()
            if (!payResult.success) {
                Logger.log("PgV2Vm", "api call failure")
                // The failure reason follows the base class rules: offline first, then the body or
                // the code.
                handleFailure(payResult.body, payResult.code)
                return@launch
            }
            Logger.log("PgV2Vm", "api call success")
            if (payStatusResult == null) {
                handleSuccess(payResult.body)
                return@launch
            }
            // Awaited only after the pay call succeeds. A null result leaves `pageContext`
            // unchanged.
            val pageResponse = payStatusResult.await()
            if (pageResponse != null) {
                Logger.log("PgV2Vm", "updating pay page context")
                pageContext.appResult = pageResponse
                // Uses an empty string when no "flowId" is found.
                pageContext.flowId = (ObjectFactory.get<String>("flowId")) ?: ""
            }
            // Runs after `pageContext` is filled, so the posted `WebUrlResponse` already holds its
            // values.
            handleSuccess(payResult.body)
        }
    }

    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }


    class PgV2ViewModelFactory(
        val objectFactory: ObjectFactory,
        val bundle: Bundle?,
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores `modelClass` and always builds this ViewModel.
            return PgV2ViewModel(objectFactory, bundle) as T
        }
    }
}
