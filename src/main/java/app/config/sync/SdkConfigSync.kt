/*
 * Refreshes the SDK's startup configuration from the server at most once per validity window and
 * persists the values into PrimaryPrefs. syncConfig reads the stored expiry, returns early while
 * it is still in the future, and otherwise fetches the merchant config from the host matching the
 * current environment. On a successful response whose code is SUCCESS, each known section of
 * sdkStartupConfig is copied into prefs key by key and a new expiry is stored. On a failed fetch
 * it pushes the expiry forward by the last stored validity period and reports a failure event.
 * Event tracking is wrapped so that tracker errors never stop the sync.
 */
package app.config.sync

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import logging.Logger
import data.JsonConverter
import pelravik.ApiClientFactory
import pelravik.ApiEnvironment
import tortatia.PrimaryPrefs
import vallatix.ConfigHolder
import org.json.JSONObject
import java.util.Date

internal object SdkConfigSync {

    private const val TAG = "ConfigApi"

    suspend fun syncConfig(objectFactory: ObjectFactory) {

        val prefs = objectFactory.get(PrimaryPrefs::class.java)

        val currentTime = System.currentTimeMillis()
        // The expiry defaults to 0 when never stored, so the first call on a fresh install always
        // goes on to fetch.
        val expiryTime = prefs.getPrefs().getLong("sdk_config_valid_till_ms", 0L)

        // The comparison is inclusive, so a call at exactly the stored expiry millisecond still
        // counts as valid and skips the fetch.
        if (currentTime <= expiryTime) {
            Logger.log(TAG, "Config refresh not required")
            return
        }
        Logger.log(TAG, "sdk config sync is required")
        val apiClient = ApiClientFactory.create(objectFactory)

        // The cast requires the value registered under this key to be a String.
        val merchantId = ObjectFactory.get<Any>("com.valdano.android.sdk.MerchantId") as String
        // Maps the SDK environment to the matching API host
        val apiEnvironment = when (ServiceLocator.environment(objectFactory)) {
            PhonePeEnvironment.SANDBOX -> ApiEnvironment.ApiEndpoint.SIMULATOR_UAT
            PhonePeEnvironment.STAGE -> ApiEnvironment.ApiEndpoint.API_STAGE
            PhonePeEnvironment.STAGE_SIMULATOR -> ApiEnvironment.ApiEndpoint.SIMULATOR_STAGE
            else -> ApiEnvironment.ApiEndpoint.API_PRODUCTION
        }
        val baseUrl =
            apiEnvironment.url + "/apis/pg-meta"

        // The placeholder is replaced in the path literal before it is appended to baseUrl.
        val url =
            baseUrl + "/apis/sdk/v3/merchants/{merchantId}/config".replace("{merchantId}", merchantId)

        val result = apiClient.fetch(url, null, mutableMapOf(), false)
        if (result.success) {
            Logger.log(TAG, "get sdk config success")
            try {
                val tracker = ServiceLocator.container().get(
                    EventTracker::class.java
                )
                // The success event is sent before the body is parsed, so it is reported even when
                // the body later proves unusable.
                tracker.track(tracker.createEvent("SDK_SYNC_CONFIG_SUCCESS"))

            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event", e)
            }

            val sdkConfigResponse = JsonConverter.fromJsonString(
                result.body, objectFactory,
                ConfigHolder::class.java
            )
            if (sdkConfigResponse == null) {
                Logger.log(TAG, "not able to parse sdkConfigResponse")

            } else {
                // Any code other than SUCCESS leaves every pref, including the expiry, unchanged,
                // so the next call fetches again.
                val code = sdkConfigResponse.get("code") as String?
                if ("SUCCESS" == code) {
                    Logger.log(TAG, "updating config")
                    val data = sdkConfigResponse.get("data") as JSONObject?
                    if (data != null && data.has("sdkStartupConfig")) {
                        // One try block covers all sections, so a type mismatch stops storage at
                        // that point. Keys written before it stay saved. If the failure comes
                        // before the validForMs step, the expiry is not advanced and the next call
                        // retries.
                        try {
                            val sdkStartupConfig =
                                data.getJSONObject("sdkStartupConfig")

                            if (sdkStartupConfig.has("availabilityCheck")) {
                                val availabilityCheck =
                                    sdkStartupConfig.getJSONObject("availabilityCheck")
                                if (availabilityCheck.has("enabled")) {
                                    // putBooleanPref takes the value first and the key second,
                                    // while putLongPref takes the key first. Keep that order when
                                    // adding keys.
                                    prefs.putBooleanPref(
                                        availabilityCheck.getBoolean("enabled"),
                                        "availability_check_enabled"
                                    )
                                }
                                if (availabilityCheck.has("timeoutMs")) {
                                    prefs.putLongPref(
                                        "availability_check_timeout_ms",
                                        availabilityCheck.getLong("timeoutMs")
                                    )
                                }
                            }
                            if (sdkStartupConfig.has("eventBatching")) {
                                val eventBatching =
                                    sdkStartupConfig.getJSONObject("eventBatching")
                                if (eventBatching.has("enabled")) {
                                    prefs.putBooleanPref(
                                        eventBatching.getBoolean("enabled"),
                                        "event_batching_enabled"
                                    )
                                }
                                if (eventBatching.has("eventIngestionEnabled")) {
                                    prefs.putBooleanPref(
                                        eventBatching.getBoolean("eventIngestionEnabled"),
                                        "event_batching_event_ingestion_enabled"
                                    )
                                }
                                if (eventBatching.has("timeoutMs")) {
                                    prefs.putLongPref(
                                        "event_batching_timeout_ms",
                                        eventBatching.getLong("timeoutMs")
                                    )
                                }
                                if (eventBatching.has("delayMs")) {
                                    prefs.putLongPref(
                                        "event_batching_delay_ms",
                                        eventBatching.getLong("delayMs")
                                    )
                                }
                                if (eventBatching.has("batchSize")) {
                                    // The batch size goes through its own setter rather than a
                                    // keyed putLongPref call.
                                    prefs.saveBatchSize(eventBatching.getInt("batchSize"))
                                }

                                if(eventBatching.has("localEventSizeLimit")) {
                                    prefs.putLongPref(
                                        "event_local_event_size_limit",
                                        eventBatching.getLong("localEventSizeLimit")
                                    )
                                }
                            }
                            // validForMs is stored on its own as well, because the failure branch
                            // reuses it to space out retries.
                            if (sdkStartupConfig.has("validForMs")) {
                                prefs.putLongPref(
                                    "sdk_config_valid_for_ms", sdkStartupConfig.getLong(
                                        "validForMs"
                                    )
                                )
                                // The expiry is counted from the time of this write, not from
                                // currentTime. For example, validForMs 3600000 written at time T
                                // gives an expiry of T + 3600000, one hour.
                                prefs.putLongPref(
                                    "sdk_config_valid_till_ms",
                                    sdkStartupConfig.getLong(
                                        "validForMs"
                                    ) + System.currentTimeMillis()
                                )
                            }
                            if (sdkStartupConfig.has("sdk_config_is_should_show_enabled")) {
                                prefs.putBooleanPref(
                                    sdkStartupConfig.getBoolean(
                                        "sdk_config_is_should_show_enabled"
                                    ),
                                    "sdk_config_is_should_show_enabled"
                                )
                            }
                            if (sdkStartupConfig.has("paymentOptions")) {
                                val paymentOptions = sdkStartupConfig.getJSONObject("paymentOptions")
                                if (paymentOptions.has("enabled")) {
                                    prefs.putBooleanPref(paymentOptions.getBoolean("enabled"), "payment_options_is_enabled")
                                }
                                if (paymentOptions.has("timeoutMs")) {
                                    prefs.putLongPref("payment_options_api_timeout", paymentOptions.getLong("timeoutMs"))
                                }
                            }

                        } catch (e: Exception) {

                            // Only the exception message is attached to the store-failure event.
                            val storeFailedMap = HashMap<String, Any?>()
                            storeFailedMap["error"] = e.localizedMessage

                            try {
                                val tracker = ServiceLocator.container().get(
                                    EventTracker::class.java
                                )
                                val payload = tracker.createEvent("SDK_SYNC_CONFIG_STORE_FAILED")
                                for (entry in storeFailedMap.entries) {
                                    payload.put(entry.key, entry.value)
                                }

                                tracker.track(payload)

                            } catch (eventEx: Exception) {
                                Logger.error("EventDebug", "error in send event", eventEx)
                            }

                            Logger.error("IntentSDKConfig", "error while reading intent sdk config" + e.message, e)
                        }
                    }
                }
            }
        } else {
            Logger.log(TAG, "get sdk config failed")
            // This pushes the expiry forward by the last known validity period. With 600000
            // stored, the next fetch happens no sooner than ten minutes later. With nothing stored
            // it adds 0, so the very next call later than now retries.
            prefs.putLongPref(
                "sdk_config_valid_till_ms",
                prefs.getPrefs().getLong("sdk_config_valid_for_ms", 0L) + System.currentTimeMillis()
            )


            val syncCofigFailedMap = HashMap<String, Any?>()

            syncCofigFailedMap["responseCode"] = result.code
            syncCofigFailedMap["error"] = result.body
            syncCofigFailedMap["currentTimeStr"] = Date(System.currentTimeMillis())
            // This reads the expiry that was just written above, not the one from before the
            // failed fetch.
            syncCofigFailedMap["expiresAtStr"] = Date(prefs.getPrefs().getLong("sdk_config_valid_till_ms", 0L))

            // The last update time is derived as expiry minus validity. Straight after the write
            // above, that is roughly the current failure time, for example (T + 600000) − 600000 =
            // T.
            syncCofigFailedMap["lastUpdateTimeStr"] = Date(prefs.getPrefs().getLong(
                "sdk_config_valid_till_ms", 0L) - prefs.getPrefs().getLong("sdk_config_valid_for_ms", 0L))

            try {
                val tracker = ServiceLocator.container().get(
                    EventTracker::class.java
                )
                val payload = tracker.createEvent("SDK_SYNC_CONFIG_FAILED")
                for (entry in syncCofigFailedMap.entries) {
                    payload.put(entry.key, entry.value)
                }

                tracker.track(payload)

            } catch (e: Exception) {
                Logger.error("EventDebug", "error in send event", e)
            }

        }
    }
}
