/*
 * Lists the response shapes: a default, an intent URL for a target app package, a web URL with its
 * result holder, an unparseable raw body, or an error code with message.
 */
package payment.result

import app.webbridge.WebResultHolder

internal sealed class PaymentResponse {
    object DefaultResponse : PaymentResponse()
    data class IntentResponse(val intentUrl: String, val targetAppPackageName: String) : PaymentResponse()
    data class WebUrlResponse(val webUrl: String, val payPageContext: WebResultHolder) : PaymentResponse()
    data class ParseFailure(val apiResponse : String?) : PaymentResponse()
    data class ApiFailureResponse(val errorCode: Int, val errorMessage: String) : PaymentResponse()
}
