/*
 * Records bridge callback and app-intent analytics events. Each function builds a fixed map of
 * string fields, gets EventTracker from the ServiceLocator container, creates an event with its
 * own name, puts every pair and tracks it. Null inputs are turned into empty strings, so each
 * event type always carries the same keys. Failures inside the try are logged under "EventDebug"
 * and dropped, so the calls are fire-and-forget and need no particular order.
 */
package app.sdk

import core.EventTracker
import core.ServiceLocator
import logging.Logger

// ═══════════════════════════════════════════════════════════════════════════════════════════════
// BRIDGE / INTENT EVENTS
// ═══════════════════════════════════════════════════════════════════════════════════════════════

// Track the SUCCESS bridge callback for isOneClickPayPossible.
fun sendOneClickPayPossibleCallback() {
    // Every value here is constant and "result" is always empty, so the event only records that
    // the SUCCESS callback for isOneClickPayPossible was sent.
    val keyValues = mapOf(
        Pair("status", "SUCCESS"),
        Pair("bridgeName", "isOneClickPayPossible"),
        Pair("result", "")
    )
    // The map is built before the try, so only lookup, creation, put and track are guarded.
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("BRIDGE_CALLBACK_SENT")
        for ((key, value) in keyValues) {
            event.put(key, value)
        }
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}

// Track the bridge's app intent response (result + response).
fun sendIntentResponse(result: String, response: String?) {
    // result is non-null and passed through as given; only response falls back to an empty string.
    val keyValues = mapOf(
        Pair("result", result),
        Pair("response", response ?: "")
    )
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("BRIDGE_INVOKE_APP_INTENT_RESPONSE_RETURNED")
        for ((key, value) in keyValues) {
            event.put(key, value)
        }
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}

// Track when a bridge-invoked intent flow starts (request, context, callback).
fun sendIntentStarted(request: String?, context: String?, callback: String?) {
    // For sendIntentStarted(null, "ctx", null) the event gets request="", context="ctx",
    // callback="".
    val keyValues = mapOf(
        Pair("request", request ?: ""),
        Pair("context", context ?: ""),
        Pair("callback", callback ?: "")
    )
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("BRIDGE_INVOKE_APP_INTENT_STARTED")
        for ((key, value) in keyValues) {
            event.put(key, value)
        }
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}
