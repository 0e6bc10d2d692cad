/*
 * Builds analytics events and hands them to the EventTracker fetched from the ServiceLocator
 * container on every call. Each tracking function creates a named event, copies string key-value
 * pairs into it and tracks it. Any Exception from lookup, creation or tracking is logged under
 * "EventDebug" and swallowed, so callers never see a failure. Init tracking reuses the generic
 * API-call path with no extras.
 */
package app.sdk

import core.EventTracker
import core.ServiceLocator
import logging.Logger

// Analytics/tracking events sent through EventTracker.

/**
* Tracks UserAccount SDK init.
*/
fun trackUserAccountInit() {
    trackSdkApiCall(SdkOperation.SDK_PHONEPE_USER_ACCOUNT_INIT, null)
}

/**
* Tracks that the app was not installed.
*/
fun trackAppNotInstalled() {
    // This event carries no key-value pairs, only its name.
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("APP_NOT_INSTALLED")
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}

/**
* Tracks SDK API call for analytics.
*/
fun trackSdkApiCall(
    sdkApiName: SdkOperation,
    extraValues: Map<String, String>?
) {
    // The enum name is added first, so an extra entry with key "sdkApiName" overwrites it during
    // putAll; extras {"sdkApiName":"X"} send "X".
    val keyValues = mutableMapOf<String, String>(Pair("sdkApiName", sdkApiName.name))
    // Null or empty extras skip the merge, leaving only the enum name in the event.
    if (!extraValues.isNullOrEmpty()) {
        keyValues.putAll(extraValues)
    }
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("SDK_API_CALLED")
        for ((key, value) in keyValues) {
            event.put(key, value)
        }
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}

/**
* Tracks SDK error for analytics.
*/
fun trackSdkError(error: String?) {
    // A null error becomes an empty string, so the event always carries an "error" key.
    val keyValues = mapOf(Pair("error", error ?: ""))
    try {
        val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
        val event = eventTracker.createEvent("SDK_ERROR")
        for ((key, value) in keyValues) {
            event.put(key, value)
        }
        eventTracker.track(event)
    } catch (throwable: Exception) {
        Logger.error("EventDebug", "error in send event", throwable)
    }
}
