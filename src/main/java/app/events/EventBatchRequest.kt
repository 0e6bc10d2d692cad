/*
 * Assembles the HTTP request that uploads a batch of recorded events to the ingestion service,
 * serving as a ValueProvider that supplies the headers, path, body and base URL. The body is an
 * EventBundle from the ObjectFactory holding the events as a JSON array together with the SDK
 * context. The host is chosen from the current environment, in the same way as the config sync.
 */
package app.events

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.ObjectFactory
import core.ServiceLocator
import logging.Logger
import models.EventPayload
import models.SdkContext
import pelravik.ApiEnvironment
import pelravik.Auth
import org.json.JSONArray
import org.json.JSONException
import zennonor.EventBundle

internal class EventBatchRequest(
    private val apiAuth: Auth.PrimerTokenAuth,
    private val events: Array<String>,
    private val objectFactory: ObjectFactory
) : ValueProvider {
    override fun getHeaders(): MutableMap<String?, String?> {
        // The token is sent as the whole header value, with no scheme prefix added.
        return mutableMapOf("Authorization" to apiAuth.token)
    }

    override fun getPath(): String {
        return "/client/v1/events/batch"
    }

    override fun getBody(): String {
        // Each raw event string becomes an EventPayload JSON object. The list's toString yields
        // bracketed text, which is parsed back into a JSONArray below.
        val eventsText = events.map {
            EventPayload.create(objectFactory, it).toJsonObject()
        }.toString()
        val body = objectFactory.get(EventBundle::class.java).apply {
            put(
                "events", try {
                    JSONArray(
                        eventsText
                    )
                } catch (e: JSONException) {
                    Logger.error(
                        "ObjectFactory",
                        String.format("JSONException with msg = {%s} for the key {%s}", e.message, eventsText),
                        e
                    )
                    // If parsing fails, events is put as null and the body is still built with
                    // sdkContext.
                    null
                }
            )
            put(
                "sdkContext",
                objectFactory.get(SdkContext::class.java).toJsonObject()
            )
        }

        // Newlines are stripped so the body goes out as a single line.
        return body.toJsonString().replace("\n", "")
    }

    override fun getBaseUrl(objectFactory: ObjectFactory): String {
        // Maps the SDK environment to the matching API host
        val apiEnvironment = when (ServiceLocator.environment(objectFactory)) {
            PhonePeEnvironment.SANDBOX -> ApiEnvironment.ApiEndpoint.SIMULATOR_UAT
            PhonePeEnvironment.STAGE -> ApiEnvironment.ApiEndpoint.API_STAGE
            PhonePeEnvironment.STAGE_SIMULATOR -> ApiEnvironment.ApiEndpoint.SIMULATOR_STAGE
            else -> ApiEnvironment.ApiEndpoint.API_PRODUCTION
        }
        // The ingestion service prefix is used here, in contrast to the metadata prefix used by
        // the config sync.
        return apiEnvironment.url + "/apis/pg-ingestion"
    }
}
