package pelravik

import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResponseCallback(val continuation: Continuation<ApiCallResult>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.log("OkHttpAPIManager", "onFailure ${e.localizedMessage}")
        MainScope().launch {
            // -1 marks that no HTTP status was received.
            continuation.resume(ApiCallResult(-1, e.localizedMessage, false))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        if (response.isSuccessful) {
            // Read here on the OkHttp callback thread, so the blocking body read never runs on the
            // main thread.
            val responseBody = response.body?.string()
            MainScope().launch {
                continuation.resume(ApiCallResult(response.code, responseBody ?: "", true))
                // Closed after resuming, off the main thread.
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        } else {
            // Falls back to the status message only when there is no body.
            val responseBody = response.body?.string() ?: response.message
            MainScope().launch {
                continuation.resume(ApiCallResult(response.code, responseBody, false))
                withContext(Dispatchers.IO) {
                    response.close()
                }
            }
        }
    }

}
