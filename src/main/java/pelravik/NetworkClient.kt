package pelravik

/**
 * post hands the outcome to an ErrorCallback; fetch and postForResult suspend until it arrives.
 */
interface NetworkClient {
    fun post(endPoint: String, headers: MutableMap<String, String>, body: String, listener: ErrorCallback)

    suspend fun fetch(url: String, body: String?, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult

    suspend fun postForResult(url: String, body: String, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult
}
