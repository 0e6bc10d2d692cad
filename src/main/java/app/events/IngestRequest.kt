/*
 * Builds the checksum-signed event ingestion request used with app-id auth. The constructor
 * encodes the payload at once, so base64Payload is set before EventApi reads the URL, path, body
 * and headers. The body and the checksum header both derive from that one Base64 string. The
 * checksum also covers a literal path that must match getPath.
 */
package app.events

import android.util.Base64

import app.sdk.Sha256Hasher.digestUtf8

import pelravik.ApiEnvironment
import pelravik.Auth

import com.valdano.intent.sdk.api.models.PhonePeEnvironment

import models.EventPayload
import models.SdkContext

import core.ObjectFactory
import core.ServiceLocator

import logging.Logger

import java.nio.charset.Charset
import java.util.LinkedHashMap

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import zennonor.EventBundle

class IngestRequest(private val apiAuth: Auth.SdkChecksumAuth, private val events: Array<String>, private val objectFactory: ObjectFactory) :
    ValueProvider {

    /**
     * Always assigned by encodePayload during init, before getHeaders or getBody can read it.
     */
    private lateinit var base64Payload: String

    init {
        encodePayload()
    }

    override fun getHeaders(): Any {
        val headerData: MutableMap<String, String> = LinkedHashMap()
        var checksum: String? = null
        try {
            // The checksum input is the Base64 payload, then the event path, then the salt from
            // ObjectFactory; changing getPath without this string would sign a different path than
            // the one requested.
            val checksumBytes = digestUtf8(this.base64Payload+"/apis/sdk/v3/event" + ObjectFactory.getSalt())
            // Hex-encode the checksum bytes, two digits per byte
            val hexBuilder = StringBuilder()
            for (checksumByte in checksumBytes) {
                // Masking with 0xff turns signed bytes into 0..255, so byte -5 gives fb, and a
                // single digit such as a for 10 is padded to 0a, keeping every byte at two
                // characters.
                val hex = Integer.toHexString(checksumByte.toInt() and 0xff)
                if (hex.length == 1) {
                    hexBuilder.append('0')
                }
                hexBuilder.append(hex)
            }
            checksum = hexBuilder.toString()
        }
        catch (e: Exception) {
            Logger.error("Utils", "error in getting checksum : ${e.message}", e)
        }
        headerData["X-SDK-CHECKSUM"] = checksum!!
        headerData["X-APP-ID"] = this.apiAuth.appId
        return headerData
    }

    override fun getBaseUrl(objectFactory: ObjectFactory): String {
        val phonePeEnvironment = ServiceLocator.environment(objectFactory)
        // Only the three listed environments get non-production endpoints; any other value falls
        // back to API_PRODUCTION.
        val endPoint: ApiEnvironment.ApiEndpoint = when (phonePeEnvironment) {
            PhonePeEnvironment.SANDBOX -> ApiEnvironment.ApiEndpoint.SIMULATOR_UAT
            PhonePeEnvironment.STAGE -> ApiEnvironment.ApiEndpoint.API_STAGE
            PhonePeEnvironment.STAGE_SIMULATOR -> ApiEnvironment.ApiEndpoint.SIMULATOR_STAGE
            else -> ApiEnvironment.ApiEndpoint.API_PRODUCTION
        }
        // EventApi appends getPath() to this base to form the full request URL.
        return (endPoint).url + "/apis/pg-ingestion"
    }


    fun encodePayload() {
        // Each event string becomes a JSON object via EventPayload, and the list's string form is
        // reparsed into a JSONArray for the bundle; a parse failure is logged and null is stored
        // under events.
        val encodedEvents: MutableList<Any> = ArrayList(events.size)
        for (event in events) {
            encodedEvents.add(EventPayload.create(objectFactory, event).toJsonObject())
        }

        val encodedEventsString = encodedEvents.toString()

        val payload = objectFactory[EventBundle::class.java]
        val eventsArray: JSONArray? = try {
            JSONArray(encodedEventsString)
        }
        catch (e: JSONException) {
            Logger.error("ObjectFactory", String.format("JSONException with msg = {%s} for the key {%s}", e.message, encodedEventsString), e)
            null
        }
        payload.put("events", eventsArray)
        payload.put("sdkContext", objectFactory[SdkContext::class.java].toJsonObject())
        // Newlines are removed and NO_WRAP keeps the Base64 on one line, so the checksum and the
        // body see the same single-line string.
        val rawPayload = payload.toJsonString().replace("\n", "")

        this.base64Payload = Base64.encodeToString(rawPayload.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
    }

    override fun getBody(): String {
        val jsonObject = JSONObject()
        // The body wraps only the Base64 payload under request; the checksum and app id travel in
        // the headers.
        jsonObject.put("request", this.base64Payload)
        return jsonObject.toString()
    }

    override fun getPath(): String {
        return "/apis/sdk/v3/event"
    }
}
