package pelravik

/**
 * post hands the outcome to a ResponseListener; fetch and postForResult suspend until it arrives.
 */
interface NetworkClient {
    fun post(endPoint: String, headers: MutableMap<String, String>, body: String, listener: ResponseListener)

    suspend fun fetch(url: String, body: String?, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult

    suspend fun postForResult(url: String, body: String, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult
}
