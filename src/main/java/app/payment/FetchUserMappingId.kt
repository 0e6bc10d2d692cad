/*
 * Wraps the callback-based bridge request for a user mapping id in a suspend call that resumes
 * with whatever the callback delivers, null included.
 */
package app.payment

import app.bridge.BridgeMethod
import app.bridge.BridgeServiceConnection
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun fetchUserMappingId(payment: PgPaymentCall): String? =
    suspendCoroutine { continuation ->
        val objectFactory = payment.objectFactory
        // The callback must fire exactly once: if it never fires the caller stays suspended, and a
        // second resume throws.
        BridgeServiceConnection.send(objectFactory, BridgeMethod.GetUserMappingId(objectFactory)) { mapping ->
            continuation.resume(mapping)
        }
    }
