/*
 * Sends the v1 B2B pay request and maps its JSON reply to a `PaymentResponse`. `startCall` builds
 * a JSON body from the parcelled request and the SDK context, then posts it with itself as the
 * `ResponseListener`. The listener callbacks feed the base class's success and failure handlers.
 * `parseResult` looks under `data.instrumentResponse` and picks a result in order: UPI collect,
 * then an intent URL, then a redirect URL, then a parse failure.
 */
package app.payment

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.valdano.intent.sdk.api.B2BPGRequest
import core.ObjectFactory
import data.JsonConverter
import pelravik.ResponseListener
import org.json.JSONObject
import payment.result.PaymentResponse
import vallatix.PgV1ApiResponse
import pgmodel.PayRequestBody
import app.sdk.buildApiUrl
import app.webbridge.WebResultHolder

internal class B2bPgViewModel(objectFactory: ObjectFactory, bundle: Bundle?) :
    B2bPgBaseViewModel(objectFactory, bundle), ResponseListener {

    /**
     * `startCall` needs this to be non-null.
     */
    val request: B2BPGRequest? = bundle?.getParcelable<B2BPGRequest>("request")

    /**
     * For example, success true with type "UPI_INTENT" and a non-blank `intentUrl` returns
     * `IntentResponse`. If that `intentUrl` were blank, the reply would fall through to
     * `redirectInfo.url`.
     */
    override fun parseResult(responseString: String): PaymentResponse {
        val finalConfig = JsonConverter.fromJsonString(
            responseString,
            factory, PgV1ApiResponse::class.java
        ) ?: return PaymentResponse.ParseFailure(responseString)
        // Only an explicit false fails here. A missing "success" key carries on to the checks
        // below.
        if (finalConfig.get("success") == false) {
            return PaymentResponse.ParseFailure(responseString)
        }
        // Each nested `getOrNull` yields null when a level is missing. A null type does not match
        // the case-insensitive comparison below.
        val instrumentType = JsonConverter.getOrNull(
            JsonConverter.getOrNull(
                finalConfig.get("data") as JSONObject?,
                "instrumentResponse"
            ) as JSONObject?, "type"
        ) as String?
        if (instrumentType.equals("UPI_COLLECT", true)) {
            return PaymentResponse.DefaultResponse
        }
        val intentUrl = JsonConverter.getOrNull(
            JsonConverter.getOrNull(
                finalConfig.get("data") as JSONObject?,
                "instrumentResponse"
            ) as JSONObject?, "intentUrl"
        ) as String?
        intentUrl?.let { url ->
            if (url.isNotBlank()) return PaymentResponse.IntentResponse(
                url, openIntentWithApp ?: ""
            )
        }
        val redirectUrl = JsonConverter.getOrNull(
            JsonConverter.getOrNull(
                JsonConverter.getOrNull(
                    finalConfig.get("data") as JSONObject?,
                    "instrumentResponse"
                ) as JSONObject?, "redirectInfo"
            ) as JSONObject?, "url"
        ) as String?
        return if (redirectUrl != null && redirectUrl.isNotBlank()) {
            // Each parse creates a fresh, empty holder.
            PaymentResponse.WebUrlResponse(
                redirectUrl,
                WebResultHolder()
            )
        } else PaymentResponse.ParseFailure(responseString)
    }

    override fun startCall() {
        super.startCall()
        // Throws NullPointerException if the bundle had no "request".
        val request = request!!
        // A null `apiUrl` falls back to the default pay path.
        val path = request.apiUrl ?: "/pg/v1/pay"
        val hostUrl = buildApiUrl(helper.objectFactory, "/apis/hermes", path)
        val payload = helper.objectFactory.get(PayRequestBody::class.java)
        // Keys are added only when their values are present.
        request.data?.let { data -> payload.put("request", data) }
        sdkContext?.let { payload.put("sdkContext", it.toJsonObject()) }
        val body = payload.toJsonString()
        // Passing this as the ResponseListener routes the server's replies to onSuccess and
        // onFailure below.
        helper.networkClient.post(hostUrl, request.headersMap, body, this)
    }

    override fun onSuccess(responseString: String) {
        handleSuccess(responseString)
    }

    /**
     * A failure comes with its response code.
     */
    override fun onFailure(responseString: String, responseCode: Int) {
        // The body here is non-null, so `handleFailure` uses it as the reason unless the device is
        // offline.
        handleFailure(responseString, responseCode)
    }

    class B2bPgViewModelFactory(
        val objectFactory: ObjectFactory,
        val bundle: Bundle?
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores `modelClass` and always builds this ViewModel.
            return B2bPgViewModel(objectFactory, bundle) as T
        }
    }
}
