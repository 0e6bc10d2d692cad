package com.valdano.intent.sdk.api.models.transaction

/**
 *
 * [orderId] order id of the transaction
 * [token] token for the transaction
 * 
 */
abstract class BaseTransactionRequest(
    open val orderId: String,
    open val token: String,
) {
    //[headers] optional - Additional custom headers for the request
    var headers: Map<String, String> = LinkedHashMap()

    /**
     * Only orderId is included, so token and headers never appear in this string.
     */
    override fun toString(): String {
        return "orderId = $orderId"
    }
}
