package core

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes a caller suspended on a bridge send with the wallet app's reply; no reply (null)
 * resumes it with an empty string.
 */
class ContinuationCallback(private val continuation: Continuation<String>) : (String?) -> Unit {
    override fun invoke(response: String?) = continuation.resume(response ?: "")
}
