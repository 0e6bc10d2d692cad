/*
 * Fetches a user's saved payment instruments for a merchant screen and, when the backend reports
 * that consent is missing, lets the merchant launch a consent deep link into another installed
 * app. getUserInstruments runs synchronous pre-checks, then on the activity's lifecycle scope asks
 * a bound service for a mapping id, calls the saved-instruments API under a timeout, and routes
 * the parsed response either to the consent path or to the instruments path. The consent path
 * stores intentUrl and asks for a link button; the instruments path may ask the service again
 * about one-click availability. linkPhonePe launches the stored intentUrl through a result
 * launcher registered at construction, and a successful result re-runs getUserInstruments with the
 * stored token. Merchant callbacks go through PhonePeUserAccountProvider on the UI thread, and
 * most outcomes are also recorded as tracking events.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.bridge.BridgeMethod
import app.bridge.BridgeServiceConnection
import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.PhonePeInitException
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.helpers.PhonePeInstrumentHelper
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.ContinuationCallback
import jmjou.EventSyncTask
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import data.JsonConverter
import data.ResponseKind
import data.UserMappingResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import logging.Logger
import pelravik.ApiCallResult
import org.json.JSONArray
import org.json.JSONObject
import torvirix.FlagStore
import torvirix.InstrumentType
import torvirix.SdkParams
import app.sdk.InstrumentResolver
import app.sdk.LinkEvent as MerchantCallback
import app.sdk.SdkOperation
import app.sdk.trackSdkApiCall
import app.sdk.trackUserAccountInit
import tortatia.PrimaryPrefs
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.suspendCoroutine

/**
 * Holds the activity only weakly, so callbacks are silently dropped once it is collected. Because
 * the result launcher is registered in a property initializer, the instance must be built before
 * the activity reaches STARTED, as registerForActivityResult requires.
 */
class PhonePeUserAccount(
    private val callback: PhonePeUserAccountProvider,
    private val activityRef: WeakReference<AppCompatActivity>,
) {

    /**
     * Assigned on each getUserInstruments call or restored in onRestoreInstanceState; every other
     * method that reads it relies on one of those having run first.
     */
    private lateinit var objectFactory: ObjectFactory
    /**
     * True from the consent launch until handleAppResult runs; linkPhonePe uses it to refuse a
     * second launch while the first is still open.
     */
    private val isIntentLaunched: AtomicBoolean = AtomicBoolean(false)
    /**
     * Kept so that handleAppResult can repeat the fetch with the same token after consent is
     * given.
     */
    private var token: String = ""
    /**
     * Consent deep link taken from the last consent-not-given response; empty until such a
     * response has arrived.
     */
    private var intentUrl: String = ""

    /**
     * In sim mode this returns a fixed id without touching the service; otherwise it suspends
     * until the bridge replies, parses the reply as a UserMappingResponse and returns its
     * "mappingId", or null when parsing yields nothing.
     */
    private suspend fun getUserMappingId(): String? {
        if (ServiceLocator.isSim(objectFactory)) {
            return ObjectFactory.SIM_USER_MAPPING_ID
        }
        val requestParams = BridgeMethod.GetUserMappingId(objectFactory)
        // The coroutine resumes only when ContinuationCallback is invoked by the bridge; unlike
        // the API call, this wait has no timeout.
        val responseParams = suspendCoroutine<String> { continuation ->
            BridgeServiceConnection.send(objectFactory, requestParams, ContinuationCallback(continuation))
        }
        return JsonConverter.fromJsonString(
            responseParams,
            objectFactory,
            UserMappingResponse::class.java
        )?.get("mappingId") as String?
    }

    /**
     * Returns "SUCCESS" or "FAILED" only for tracking; the merchant-facing result is sent from
     * inside each branch.
     */
    private suspend fun handleApiResponse(responseData: SdkParams, apiResult: ApiCallResult): String {
        val typeName = responseData.get("type") as String?
        // an unknown type falls back to the last response kind
        var kind = 3
        try {
            // A missing type is passed as an empty name; an IllegalArgumentException from the
            // lookup is swallowed so kind keeps its default.
            kind = InstrumentType.typeFromName(typeName ?: "")
        } catch (e: IllegalArgumentException) {
        }

        // The kind index is translated through ResponseKind.fromIndex before matching; any value
        // outside 0, 1 and 2 throws, and nothing in the launching coroutine catches it.
        return when (ResponseKind.fromIndex(kind)) {
            // consent not given
            0 -> {
                handleConsentNotGranted(responseData, apiResult)
                "SUCCESS"
            }

            // saved instruments
            1 -> {
                handleSavedInstrumentsEntry(responseData)
                "SUCCESS"
            }

            // The response code and body are joined for diagnosis, e.g. code 400 and body {} give
            // additionalInfo "400, {}".
            2 -> {
                Logger.debug(TAG, "unexpected type in response")
                sendInstrumentsReady(
                    InstrumentsResultCode.INVALID_API_RESPONSE,
                    additionalInfo = "${apiResult.code}, ${apiResult.body}"
                )
                "FAILED"
            }

            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * The timeout comes from prefs in milliseconds, defaulting to 3000; on expiry
     * withTimeoutOrNull cancels the fetch and returns null, which the caller reports as
     * API_TIME_OUT.
     */
    private suspend fun startGetInstrumentsApiCall(mappingId: String): ApiCallResult? {
        val apiTimeout = objectFactory
            .get(PrimaryPrefs::class.java)
            .getPrefs().getLong("payment_options_api_timeout", 3000L)

        return withTimeoutOrNull(apiTimeout) {
            ApiCallResult.fetchSaved(objectFactory, mappingId)
        }
    }

    @MerchantAPI
    @Throws(PhonePeInitException::class)
    fun getUserInstruments(token: String) {
        // This check runs before objectFactory is assigned, so an early return leaves it
        // untouched.
        if (ObjectFactory.appContext == null) {
            sendInstrumentsReady(InstrumentsResultCode.SDK_INIT_NOT_CALLED)
            return
        }
        objectFactory = ServiceLocator.container()
        this.token = token
        ObjectFactory.put("KEY_PRIMER_TOKEN", token)
        // Runs on a scope not tied to the activity, so it is neither awaited nor cancelled with
        // the screen.
        CoroutineScope(Dispatchers.IO).launch {
            EventSyncTask()
        }

        Logger.debug(TAG, "getUserInstruments called")
        trackSdkApiCall(SdkOperation.SDK_GET_SAVED_INSTRUMENTS, null)
        // The sim or production scheme is used here only to probe whether the installed app can
        // resolve link intents.
        val linkIntentUri = if (ServiceLocator.isSim(objectFactory)) APP_LINK_INSTRUMENTS_URI_SIM else APP_LINK_INSTRUMENTS_URI

        // Checks are evaluated top to bottom and the first failing one wins, e.g. an empty token
        // with no network reports INVALID_TOKEN, never NETWORK_UNAVAILABLE.
        val preCheckFailCode: InstrumentsResultCode? = when {
            this.token.isEmpty() -> InstrumentsResultCode.INVALID_TOKEN

            !InstrumentResolver.isInstalled(objectFactory) -> InstrumentsResultCode.APP_NOT_INSTALLED

            !objectFactory.get(PrimaryPrefs::class.java).getPrefs()
                .getBoolean("payment_options_is_enabled", true) -> InstrumentsResultCode.FEATURE_NOT_ENABLED

            !run {
                val cm = ObjectFactory.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val net = cm.activeNetworkInfo
                // A network that is still connecting counts as available.
                net != null && net.isConnectedOrConnecting
            } -> InstrumentsResultCode.NETWORK_UNAVAILABLE

            activityRef.get() == null -> InstrumentsResultCode.ACTIVITY_WEAK_REF_DESTROYED

            // An installed package with no activity for the link URI is reported as OLD_APP rather
            // than APP_NOT_INSTALLED.
            run {
                val pkg = InstrumentResolver.packageName(objectFactory)
                val linkIntent = Intent().apply { data = Uri.parse(linkIntentUri); setPackage(pkg) }
                val candidates = InstrumentResolver.queryIntent(objectFactory, linkIntent)
                candidates.isNullOrEmpty()
            } -> InstrumentsResultCode.OLD_APP

            else -> null
        }
        // On any pre-check failure, the merchant gets the code and no service or network work
        // starts.
        if (preCheckFailCode != null) {
            Logger.debug(TAG, "pre-checks failed with $preCheckFailCode")
            sendInstrumentsReady(preCheckFailCode)
            return
        }

        Logger.debug(TAG, "pre-checks passed")
        // The work is cancelled with the activity's lifecycle; if the reference was cleared after
        // the pre-checks, nothing is launched and no callback is sent.
        activityRef.get()?.lifecycleScope?.launch(Dispatchers.IO) {
            // Fetch userMappingId
            val userMappingId = getUserMappingId()
            // A null or blank mapping id stops the flow before the API call.
            if (userMappingId.isNullOrBlank()) {
                sendInstrumentsReady(InstrumentsResultCode.APP_COMM_FAILED)
                return@launch
            }

            // Tracking errors are only logged, so they never abort the fetch.
            try {
                val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
                val event = eventTracker.createEvent("SAVED_INSTRUMENTS_API_CALL_STARTED")
                eventTracker.track(event)
            } catch (e: Exception) {
                Logger.error(EVENT_DEBUG_TAG, "error in send event", e)
            }
            // Fetches the saved instruments; null when the call times out
            val apiCallResult = startGetInstrumentsApiCall(userMappingId)

            val apiCallStatus = if (apiCallResult != null) {
                Logger.debug(TAG, "reading response")
                // The body is parsed with a fresh container rather than the stored objectFactory.
                val response = JsonConverter.fromJsonString(
                    apiCallResult.body,
                    ServiceLocator.container(),
                    SdkParams::class.java
                )
                handleApiResponse(response, apiCallResult)
            } else {
                Logger.debug(TAG, "api timeout")
                sendInstrumentsReady(InstrumentsResultCode.API_TIME_OUT)
                "FAILED"
            }
            // Recorded for both the handled response and the timeout, but not when
            // handleApiResponse throws.
            trackSavedInstrumentApiResult(apiCallStatus)
        }
    }

    /**
     * Asks the bridge whether one-click payment is possible; on success each ONE_CLICK_PAY
     * instrument is replaced by a copy marked available, e.g. [UPI, ONE_CLICK_PAY unavailable]
     * becomes [UPI, ONE_CLICK_PAY available]. The result is reported as SUCCESS with
     * appCommRequiredForOCP true whether or not the check passed.
     */
    private suspend fun updateOcpAvailability(responseData: SdkParams, instruments: List<Instrument>) {
        Logger.debug(TAG, "app comm required")
        // The defaults of "" and 0 are not reached from parseSavedInstruments, which calls this
        // only when both values are present.
        val subEntityId = responseData.ocpCheckParams().get("subEntityId") as String? ?: ""
        val amountToCheck = responseData.ocpCheckParams().get("amountToCheck") as Int? ?: 0

        val ocpCheckRequestParams = BridgeMethod.OneClickPayment(objectFactory, subEntityId, amountToCheck.toLong())
        val ocpCheckResponse = suspendCoroutine<String> { continuation ->
            BridgeServiceConnection.send(objectFactory, ocpCheckRequestParams, ContinuationCallback(continuation))
        }
        val isOcpPayPossible = BridgeMethod.OneClickPayment.isResponseSuccessful(ocpCheckResponse)

        Logger.debug(TAG, "isOcpPayPossible = $isOcpPayPossible")

        val finalInstrumentList = if (isOcpPayPossible) {
            instruments.map { instrument ->
                if (instrument.type == "ONE_CLICK_PAY") {
                    Logger.debug(TAG, "update OCP instrument")
                    instrument.updateAvailability(true)
                } else {
                    instrument
                }
            }
        } else {
            instruments
        }
        sendInstrumentsReady(InstrumentsResultCode.SUCCESS, finalInstrumentList, appCommRequiredForOCP = true)
    }

    /**
     * True when at least one activity matches the intent, including its package restriction.
     */
    private fun hasResolverWithName(launchIntent: Intent?): Boolean {
        return !InstrumentResolver.queryIntent(objectFactory, launchIntent).isNullOrEmpty()
    }

    /**
     * Steps run in order: URL validation, resolver check, duplicate guard, then launch. The first
     * two failures hide the link button, while a duplicate is reported through onInstrumentsReady
     * instead.
     */
    @MerchantAPI
    @Throws(PhonePeInitException::class)
    fun linkPhonePe() {
        Logger.debug(TAG, "link ppe account called with $intentUrl uri")
        trackSdkApiCall(SdkOperation.LINK_SAVED_INSTRUMENTS_STARTED, mapOf("intentUri" to intentUrl))
        // An empty intentUrl, meaning no consent response yet, hides the button here.
        if (isInvalidConsentUrl(intentUrl)) {
            sendHideLinkButtonCallback(LinkButtonHideReason.INVALID_CONSENT_URL)
            return
        }

        val launchIntent = Intent().apply { 
            data = Uri.parse(intentUrl)
            setPackage(InstrumentResolver.packageName(objectFactory))
        }

        if (!hasResolverWithName(launchIntent)) {
            sendHideLinkButtonCallback(LinkButtonHideReason.PPE_APP_NOT_FOUND_TO_HANDLE_INTENT)
            return
        }

        Logger.debug(TAG, "all good in link method")

        if (isIntentLaunched.get()) {
            sendInstrumentsReady(
                code = InstrumentsResultCode.DUPLICATE_INTENT_LAUNCH,
                additionalInfo = intentUrl
            )
            return
        }

        // Cleared only in handleAppResult, so the flag blocks further launches until a result
        // comes back.
        isIntentLaunched.set(true)
        Logger.debug(TAG, "launching intent to take consent")
        // consent url launched
        val launcherNull = (resultLauncher == null).toString()
        trackIntentLaunched(launchIntent, launcherNull)
        resultLauncher?.launch(launchIntent)
    }

    /**
     * intentUrl is stored even when invalid, so a later linkPhonePe call hides the button with
     * INVALID_CONSENT_URL.
     */
    private fun handleConsentNotGranted(responseData: SdkParams, apiCallResult: ApiCallResult) {
        Logger.debug(TAG, "consent not granted type")
        intentUrl = responseData.get("intentUrl") as String? ?: ""
        if (isInvalidConsentUrl(intentUrl)) {
            Logger.debug(TAG, "invalid consent url")
            sendInstrumentsReady(InstrumentsResultCode.INVALID_API_RESPONSE, additionalInfo = apiCallResult.body)
            return
        }

        Logger.debug(TAG, "all good in getUserInstruments(consent not given), giving callback to show link button")
        trackMerchantCallback(MerchantCallback.SHOW_LINK_BUTTON)
        // Nothing is posted if the activity has already gone, though the tracking event above is
        // still sent.
        activityRef.get()?.runOnUiThread {
            postShowLinkButton()
        }
    }

    /**
     * Parsed FlagStore items are cached on responseData.cachedInstruments, so a second parse of
     * the same response skips JSON work; a missing or empty array, and null elements, give an
     * empty or shorter list.
     */
    private suspend fun parseSavedInstruments(responseData: SdkParams) {
        Logger.debug(TAG, "saved instr type")
        val savedInstruments = responseData.cachedInstruments ?: run {
            val savedInstrumentsList = ArrayList<FlagStore>()

            val instrumentList: JSONArray? = responseData.get("instrumentList") as JSONArray?
            val instrumentJsonArray = instrumentList?.takeIf { it.length() > 0 }

            instrumentJsonArray?.let { jsonArray ->
                for (i in 0 until jsonArray.length()) {
                    val el: JSONObject? = JsonConverter.get(jsonArray, i) as JSONObject?
                    el?.let {
                        val instrument = JsonConverter.fromJsonString(it.toString(), responseData.objectFactory, FlagStore::class.java)
                        savedInstrumentsList.add(instrument)
                    }
                }
            }
            responseData.cachedInstruments = savedInstrumentsList
            savedInstrumentsList
        }

        // type, title, logoUrl and priority are cast without null handling, so a response missing
        // any of them throws here; priority may be any Number, e.g. 2.0 becomes 2.
        val instruments = savedInstruments.map { savedInstrument ->
            Instrument(
                savedInstrument.get("type") as String,
                savedInstrument.get("title") as String,
                savedInstrument.get("subTitle") as String?,
                savedInstrument.get("logoUrl") as String,
                savedInstrument.get("accountId") as String?,
                savedInstrument.isAvailable(),
                (savedInstrument.get("priority") as Number).toInt()
            )
        }.toMutableList()

        // parse is one click instrument available
        val appCommRequired = !ServiceLocator.isSim(objectFactory) &&
                (responseData.ocpCheckParams().get("amountToCheck") as Int? ?: 0) > 0 &&
                !(responseData.ocpCheckParams().get("subEntityId") as String?).isNullOrBlank() &&
                PhonePeInstrumentHelper.isOneClickInstrumentPresent(instruments)
        if (!appCommRequired) {
            Logger.debug(TAG, "app comm not required")
            sendInstrumentsReady(InstrumentsResultCode.SUCCESS, instruments, appCommRequiredForOCP = false)
        } else {
            updateOcpAvailability(responseData, instruments)
        }
        // Reaching this path means consent already exists, so the link button is hidden after the
        // instruments callback has been posted.
        sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_GRANTED)
    }

    /**
     * Null when the activity is already gone at construction; linkPhonePe then tracks the launch
     * but starts nothing.
     */
    private val resultLauncher: ActivityResultLauncher<Intent>? =
        activityRef.get()?.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { handleAppResult(it) }

    init {
        trackUserAccountInit()
    }


    /**
     * Tracking always happens; the merchant callback is posted only while the activity is still
     * referenced.
     */
    private fun sendHideLinkButtonCallback(hideReason: LinkButtonHideReason) {
        Logger.debug(TAG, "sending hide link button callback with hide reason = ${hideReason.name}")
        trackMerchantCallback(
            callbackName = MerchantCallback.HIDE_LINK_BUTTON,
            customParams = mapOf("hideReason" to hideReason.name)
        )

        activityRef.get()?.runOnUiThread {
            postHideLinkButton(hideReason)
        }
    }

    private suspend fun handleSavedInstrumentsEntry(responseData: SdkParams) {
        parseSavedInstruments(responseData)
    }

    /**
     * Public, so outside code can report a code through the same tracking and UI-thread path. With
     * three instruments, two of them available including ONE_CLICK_PAY, it tracks sizes "3" and
     * "2" and ocpEnabledStr "true"; null instruments give "0" for both sizes.
     */
    fun sendInstrumentsReady(
        code: InstrumentsResultCode,
        instruments: List<Instrument>? = null,
        additionalInfo: String? = null,
        appCommRequiredForOCP: Boolean? = null,
    ) {
        Logger.debug(
            TAG,
            "sending instruments ready callback with code = $code, instrumentsSize = ${instruments?.size}, additionalInfo = $additionalInfo"
        )
        var enabledInstrumentCount = 0
        var ocpEnabledItem = false
        instruments?.forEach {
            if (it.isAvailable) enabledInstrumentCount++
            if (it.type == "ONE_CLICK_PAY") {
                // When several ONE_CLICK_PAY items exist, the last one decides the tracked value.
                ocpEnabledItem = it.isAvailable
            }
        }

        val customParams = mapOf(
            "resultCodeStr" to code.name,
            "instrumentsSizeStr" to (instruments?.size ?: 0).toString(),
            "enabledInstrumentsSizeStr" to enabledInstrumentCount.toString(),
            "additionalInfo" to (additionalInfo ?: ""),
            "ocpEnabledStr" to ocpEnabledItem.toString(),
            "appCommRequiredForOCP" to (appCommRequiredForOCP ?: false).toString()
        )
        trackMerchantCallback(callbackName = MerchantCallback.ON_INSTRUMENTS_READY, customParams = customParams)
        activityRef.get()?.runOnUiThread {
            postInstrumentsReady(code, instruments, additionalInfo)
        }
    }

    private fun isInvalidConsentUrl(intentUri: String): Boolean {
        return when {
            intentUri.isEmpty() -> true
            ServiceLocator.isSim(objectFactory) && !intentUri.startsWith("ppesim://linkinstruments") -> true
            !ServiceLocator.isSim(objectFactory) && !intentUri.startsWith("ppe://linkinstruments") -> true
            else -> false
        }
    }

    @MerchantAPI
    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // Missing keys give an empty string and false, and objectFactory stays as it was when no
        // factory was saved.
        intentUrl = savedInstanceState.getString(KEY_RETAIN_INTENT_URL) ?: ""
        token = savedInstanceState.getString(KEY_RETAIN_TOKEN) ?: ""
        // Restoring the flag keeps the duplicate-launch guard in force across recreation while the
        // consent screen is open.
        isIntentLaunched.set(savedInstanceState.getBoolean(KEY_IS_INTENT_LAUNCHED))
        // the object factory is only saved once it has been initialized
        savedInstanceState.getParcelable<ObjectFactory>(KEY_RETAIN_OBJECT_FACTORY)?.let { objectFactory = it }
    }

    @MerchantAPI
    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_RETAIN_INTENT_URL, intentUrl)
        outState.putString(KEY_RETAIN_TOKEN, token)
        outState.putBoolean(KEY_IS_INTENT_LAUNCHED, isIntentLaunched.get())
        // The lateinit check is needed because reading the unset property would throw.
        if (::objectFactory.isInitialized)
            outState.putParcelable(KEY_RETAIN_OBJECT_FACTORY, objectFactory)
    }

    /**
     * The flag is cleared first so that a new link attempt is allowed whatever the outcome.
     * RESULT_OK with Status "SUCCESS" means consent was given and triggers a refetch; RESULT_OK
     * with any other status hides the button with CONSENT_LIMIT_BREACHED; any other result code,
     * such as a cancel, reports that consent was not given.
     */
    private fun handleAppResult(result: ActivityResult) {
        isIntentLaunched.set(false)
        Logger.debug(TAG, "got result from ppe app")
        // intent return result
        val resultCodeStr = result.resultCode.toString()
        val resultData = result.data?.extras?.getString("Status") ?: ""
        trackIntentReturnedResult(resultCodeStr, resultData)

        if (result.resultCode == RESULT_OK) {
            if (result.data?.extras?.getString("Status") == "SUCCESS") {
                trackMerchantCallback(MerchantCallback.ON_CONSENT_GIVEN)
                activityRef.get()?.runOnUiThread {
                    postConsentGiven()
                }
                // Reruns all pre-checks with the stored token, which may have come from
                // onRestoreInstanceState.
                getUserInstruments(token)
            } else {
                sendHideLinkButtonCallback(LinkButtonHideReason.CONSENT_LIMIT_BREACHED)
            }
        } else {
            activityRef.get()?.runOnUiThread {
                postConsentNotGiven()
            }
        }
    }

    /**
     * Unlike the other post methods, this one tracks inside the UI runnable, so the event is lost
     * when the activity has gone.
     */
    private fun postConsentNotGiven() {
        trackMerchantCallback(MerchantCallback.ON_CONSENT_NOT_GIVEN)
        callback.onConsentNotGiven()
    }


    private fun postConsentGiven() {
        callback.onConsentGiven()
    }

    private fun postShowLinkButton() {
        callback.showLinkButton()
    }

    private fun postInstrumentsReady(
        code: InstrumentsResultCode,
        instruments: List<Instrument>?,
        additionalInfo: String?,
    ) {
        callback.onInstrumentsReady(code, instruments, additionalInfo)
    }

    private fun postHideLinkButton(hideReason: LinkButtonHideReason) {
        callback.hideLinkButton(hideReason)
    }

    // save-instruments api call result
    private fun trackSavedInstrumentApiResult(status: String?) {
        // A null status is recorded as an empty string.
        val paramList = mapOf(
            "status" to status.orEmpty(),
        )
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val event = eventTracker.createEvent("SAVED_INSTRUMENTS_API_CALL_RESULT")
            paramList.forEach { event.put(it.key, it.value) }
            eventTracker.track(event)
        } catch (e: Exception) {
            Logger.error(EVENT_DEBUG_TAG, "error in send event", e)
        }
    }

    private fun trackMerchantCallback(
        callbackName: MerchantCallback,
        customParams: Map<String, String>? = null,
    ) {
        // Custom params are merged after the name, so a custom "merchantCallbackName" key would
        // replace it.
        val params = mutableMapOf("merchantCallbackName" to callbackName.name)
        if (!customParams.isNullOrEmpty()) {
            params.putAll(customParams)
        }
        sendEvent("SDK_MERCHANT_CALLBACK_SENT", params)
    }

    private fun trackIntentLaunched(launchIntent: Intent, isResultLauncherNull: String) {
        val customParams = mapOf("isResultLauncherNull" to isResultLauncherNull)
        val params = mutableMapOf(
            "intentUri" to intentUrl,
            "intentHost" to (launchIntent.data?.host ?: ""),
            "intentSchema" to (launchIntent.data?.scheme ?: "")
        )
        params.putAll(customParams)
        sendEvent("PHONEPE_APP_LAUNCHED", params)
    }

    private fun trackIntentReturnedResult(resultCodeStr: String, resultData: String) {
        val params = mutableMapOf(
            "resultCodeStr" to resultCodeStr,
            "resultData" to resultData
        )
        sendEvent("PHONEPE_APP_RETURNED_RESULT", params)
    }

    /**
     * Every tracking path ends here or in the same try/catch pattern, so event failures are logged
     * and never interrupt the payment flow.
     */
    private fun sendEvent(eventName: String, params: Map<String, Any?>?) {
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val event = eventTracker.createEvent(eventName)
            params?.forEach { event.put(it.key, it.value) }
            eventTracker.track(event)
        } catch (e: Exception) {
            Logger.error(EVENT_DEBUG_TAG, "error in send event", e)
        }
    }

    companion object {
        private const val TAG = "PhonePeUserAccount"
        private const val EVENT_DEBUG_TAG = "EventDebug"
        private const val APP_LINK_INSTRUMENTS_URI = "ppe://linkinstruments"
        private const val APP_LINK_INSTRUMENTS_URI_SIM = "ppesim://linkinstruments"
        /**
         * The bundle keys carry a package-style prefix so they do not collide with the host
         * activity's own saved state.
         */
        private const val KEY_RETAIN_INTENT_URL = "com.valdano.intent.sdk.intentUrl"
        private const val KEY_RETAIN_TOKEN = "com.valdano.intent.sdk.token"
        private const val KEY_IS_INTENT_LAUNCHED = "com.valdano.intent.sdk.isIntentLaunched"
        private const val KEY_RETAIN_OBJECT_FACTORY = "com.valdano.intent.sdk.objectFactory"
    }

}
