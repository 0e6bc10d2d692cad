/*
 * A B2B outcome comes either from an API response or from a finished screen carrying its raw
 * response, cancel flag and intent extras.
 */
package payment.result

import android.os.Bundle

internal sealed class B2bResult {
    data class B2bApiResult(val response: PaymentResponse) :
        B2bResult()

    data class B2bScreenResult(
        val response: String?,
        val isCanceled: Boolean?,
        val intentExtraBundle: Bundle?
    ) : B2bResult()
}
