package krrvc

import app.sdk.PaymentFlow
import app.sdk.SdkOperation
import app.sdk.trackSdkApiCall
import core.ObjectFactory

/**
 * Records the start of a transaction (SDK_API_CALLED with the request's details); the caller then
 * starts the payment screen.
 */
open class B2bPgRequestBuilder {
    fun launch(
        objectFactory: ObjectFactory,
        orderId: String,
        targetApp: String?,
        paymentModeType: String,
        sdkRequest: String,
        apiName: SdkOperation,
        instrumentToLaunch: PaymentFlow?
    ) {
        trackSdkApiCall(
            apiName,
            mapOf(
                "orderId" to orderId,
                "targetApp" to (targetApp ?: ""),
                "paymentModeType" to paymentModeType,
                "sdkRequest" to sdkRequest,
                "instrumentToLaunch" to (instrumentToLaunch?.name ?: "")
            )
        )
    }
}

/** The raw JSON request's builder: the same record. */
class B2bPgSimpleRequestBuilder : B2bPgRequestBuilder()
