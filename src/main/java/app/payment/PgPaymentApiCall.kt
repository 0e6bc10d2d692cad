/*
 * Builds and sends the PG v2 SDK pay request and returns the client's fetch result. It takes the
 * token, headers, payment mode and mode type from the call's request and adds auth plus allowed
 * caller headers. It picks the URL path from the payment mode type and environment. Into a
 * factory-supplied body it merges the parsed payment mode and the SDK context.
 */
package app.payment

import app.sdk.buildApiUrl
import core.ObjectFactory
import core.ServiceLocator
import pelravik.ApiClientFactory
import pelravik.ApiEnvironment
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.paymentMode.B2bPgPaymentModeType
import models.SdkContext
import pelravik.ApiCallResult
import org.json.JSONObject
import logging.Logger
import zennonor.PgV2PayRequestBody

internal suspend fun pgPaymentApiCall(pgPaymentCall: PgPaymentCall): ApiCallResult {
    val objectFactory = pgPaymentCall.objectFactory
    val pgPaymentRequest = pgPaymentCall.request
    val sdkContext = objectFactory.get(SdkContext::class.java)
    Logger.info("APIHelperV2", "starting pg payment api call")
    val headers = mutableMapOf<String, String>()
    // An OAuth flag of exactly true selects the O-Bearer scheme, while false or absent falls back
    // to Bearer.
    val prefix = if (ObjectFactory.get<Boolean>("isOAuth") == true) "O-Bearer " else "Bearer "
    headers["Authorization"] = prefix + pgPaymentRequest.token
    val connection = ApiClientFactory.create(objectFactory)
    val endPoint =
        if (pgPaymentRequest.paymentModeType == B2bPgPaymentModeType.PAY_PAGE.name) "/checkout" else "/payments"
    val whiteListedHeader = ApiEnvironment.allowedKeys
    // Only caller headers with allowed keys are copied, and each one overwrites an existing entry
    // of the same name.
    pgPaymentRequest.headers.filterKeys { it in whiteListedHeader }.forEach { (key, value) -> headers[key] = value }

    // Test environments use the B2B PG sub-path
    val baseEndPoint = when (ServiceLocator.environment(objectFactory)) {
        PhonePeEnvironment.SANDBOX, PhonePeEnvironment.STAGE, PhonePeEnvironment.STAGE_SIMULATOR ->
            "/apis/b2b-pg"
        else -> "/apis/pg"
    }

    // For example, a PAY_PAGE call in SANDBOX passes "/apis/b2b-pg" and "/checkout/v2/sdk/pay".
    val url = buildApiUrl(objectFactory, baseEndPoint, endPoint + """/v2/sdk/pay""")
    val payBody = objectFactory.get(PgV2PayRequestBody::class.java)
    // Throws JSONException if paymentMode is not a JSON object, so no request is sent.
    val paymentModeJsonObject = JSONObject(pgPaymentRequest.paymentMode)
    payBody.put("paymentMode", paymentModeJsonObject)
    payBody.put("sdkContext", sdkContext.toJsonObject())
    val apiBody=payBody.toJsonString()
    return connection.fetch(
        url,
        apiBody,
        headers,
        false
    )
}
