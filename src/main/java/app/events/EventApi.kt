package app.events

import pelravik.ApiClientFactory
import pelravik.Auth

import factory.EnvironmentResolver
import factory.ObjectFactory

import logging.Logger

import tortatia.TortaTiaB

object EventApi {

    suspend fun sendEvents(
            objectFactory: ObjectFactory,
            events: Array<String>,
    ) {
        EnvironmentResolver.ensureInitialized()
        val token = ObjectFactory.getConstant("KEY_PRIMER_TOKEN") as String?

        EnvironmentResolver.ensureInitialized()
        val appId =  ObjectFactory.getConstant("com.valdano.android.sdk.AppId") as String?

        val auth = when {
            // A primer token takes precedence over the app id; blank values count as absent for
            // both.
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
            app.events.EventApi.ingestEvents(objectFactory, auth, events)
        } else {
            // With neither credential, events are dropped here and not queued for retry.
            Logger.info("EventApi", "cannot send events")
        }
    }

    suspend fun ingestEvents(objectFactory: ObjectFactory, apiAuth: Auth, events: Array<String>) {
        // The auth type decides the request format: primer tokens use the batch request, app ids
        // the checksum-signed ingest request.
        val rp = when (apiAuth) {
            is Auth.PrimerTokenAuth -> EventBatchRequest(apiAuth, events, objectFactory)
            is Auth.SdkChecksumAuth -> IngestRequest(apiAuth, events, objectFactory)
        }
        val apiClient = ApiClientFactory.create(objectFactory)
        val apiResponse =
                apiClient.fetch(
                        rp.getLabelFor(objectFactory) + rp.getName(),
                        rp.getLabel(),
                        rp.getHeaders() as Map<String, String?>,
                        false,
                )
        if(apiResponse.success) {
            Logger.info("EventApi", "events ingested")
        }
        else {
            Logger.info("EventApi", "Failed to inject event")
            // Append the failed events to the queue stored in preferences
            val tortaTia = objectFactory[TortaTiaB::class.java]
            // Failed events are appended to the stored queue with the "@%#" separator; stored "a"
            // plus failed ["b","c"] becomes "a@%#b@%#c".
            val stringifiedEvents = events.joinToString("@%#")
            val existingEvents = tortaTia.getPrefs().getString("1bca992e", null)
            tortaTia.putStringPref("1bca992e", existingEvents?.let { eq -> "$eq@%#$stringifiedEvents" } ?: stringifiedEvents)
        }
    }
}
