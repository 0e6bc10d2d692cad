package pelravik

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ContinuationCallback(val continuation: Continuation<ApiCallResult>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.log("OkHttpAPIManager", "onFailure ${e.localizedMessage}")
        MainScope().launch {
            // -1 marks that no HTTP status was received.
            continuation.resume(ApiCallResult(-1, e.localizedMessage ?: "", false))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // Read here on the OkHttp callback thread, so the blocking body read never runs on the
            // main thread. A connection that drops during the read is reported as onFailure.
            val responseBody = try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) }
            MainScope().launch {
                continuation.resume(ApiCallResult(response.code, responseBody ?: "", true))
                // Closed after resuming, off the main thread.
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        } else {
            // Falls back to the status message only when there is no body.
            val responseBody = (try { response.body?.string() } catch (e: IOException) { return onFailure(call, e) }) ?: response.message
            MainScope().launch {
                continuation.resume(ApiCallResult(response.code, responseBody, false))
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        }
    }

}

/**
 * Hands the reply of post to its listener on the main thread: the body of a success to
 * onSuccess(body), a failure with its status code (-1 when none came) to onFailure(body, code).
 */
class ResponseCallback(val listener: ResponseListener) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        MainScope().launch { listener.onFailure(e.localizedMessage ?: "", -1) }
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = try { response.use { it.body?.string() ?: it.message } } catch (e: IOException) { return onFailure(call, e) }
        MainScope().launch {
            if (response.isSuccessful) listener.onSuccess(responseBody) else listener.onFailure(responseBody, response.code)
        }
    }
}
