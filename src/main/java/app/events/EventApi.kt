/*
 * Sends a batch of event strings to the ingestion backend, choosing an auth mode from stored
 * values. sendEvents picks the auth and hands off to ingestEvents. ingestEvents builds a request
 * object for that auth type and posts it through the API client. On failure, it appends the events
 * to a string queue kept in SecondaryPrefs.
 */
package app.events

import pelravik.ApiClientFactory
import pelravik.Auth

import core.ObjectFactory
import core.ServiceLocator

import logging.Logger

import tortatia.SecondaryPrefs

object EventApi {

    suspend fun sendEvents(
            objectFactory: ObjectFactory,
            events: Array<String>,
    ) {
        ServiceLocator.container()
        val token = ObjectFactory.get<Any>("KEY_PRIMER_TOKEN") as String?

        ServiceLocator.container()
        val appId =  ObjectFactory.get<Any>("com.valdano.android.sdk.AppId") as String?

        val auth = when {
            !token.isNullOrBlank() -> {
                Auth.PrimerTokenAuth(token)
            }
            appId != null && !appId.isBlank() -> {
                Auth.SdkChecksumAuth(appId)
            }
            else -> {
                null
            }
        }
        if (auth != null) {
            ingestEvents(objectFactory, auth, events)
        } else {
            Logger.info("EventApi", "cannot send events")
        }
    }

    suspend fun ingestEvents(objectFactory: ObjectFactory, apiAuth: Auth, events: Array<String>) {
        // Each auth type maps to its own request class, and both supply the base URL, path, body
        // and headers used below.
        val request = when (apiAuth) {
            is Auth.PrimerTokenAuth -> EventBatchRequest(apiAuth, events, objectFactory)
            is Auth.SdkChecksumAuth -> IngestRequest(apiAuth, events, objectFactory)
        }
        val apiClient = ApiClientFactory.create(objectFactory)
        val apiResponse =
                apiClient.fetch(
                        request.getBaseUrl(objectFactory) + request.getPath(),
                        request.getBody(),
                        request.getHeaders() as MutableMap<String, String>,
                        false,
                )
        if(apiResponse.success) {
            Logger.info("EventApi", "events ingested")
        }
        else {
            Logger.info("EventApi", "Failed to inject event")
            // Append the failed events to the queue stored in preferences
            val queue = objectFactory[SecondaryPrefs::class.java]
            // Events are joined with the @%# separator and appended to any earlier queued string
            // with the same separator, so failed events a, b after a stored x give x@%#a@%#b.
            val stringifiedEvents = events.joinToString("@%#")
            val existingEvents = queue.getPrefs().getString("1bca992e", null)
            queue.putStringPref("1bca992e", existingEvents?.let { "$it@%#$stringifiedEvents" } ?: stringifiedEvents)
        }
    }
}
