/*
 * Hosts a web checkout screen that carries JavaScript bridge requests to native code and sends
 * results back as javascript: URL strings posted to the ResultViewModel's LiveData. onCreate must
 * run first: it reads the ObjectFactory from the launching intent, registers it, and gets the view
 * model that the other methods write to. invokeAppIntent records the pending web callback in
 * webIntentData and launches an external app. onActivityResultReceived later answers that callback
 * once and clears it. Back presses go through a confirmation dialog whose choices post idle or
 * back-pressed view states. Event-tracking failures are caught and logged, never thrown.
 */
package app.webpayment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import bridge.WebBridgeListener
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.bridges.WebBridgeUtils
import com.valdano.intent.sdk.bridges.models.SDKTOWebResponse
import com.valdano.intent.sdk.bridges.models.WebIntentData
import composite.CompositeCondition
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import app.bridge.BridgeMethod
import app.bridge.BridgeServiceConnection
import logging.Logger
import models.IntentResultData
import app.sdk.ExecutorStrategy
import app.sdk.InstrumentResolver
import app.sdk.sendIntentResponse
import app.viewmodel.ResultViewModel
import app.model.PaymentResult

/**
 * An abstract activity that handles web-based payment operations.
 * All bridge callbacks are posted to [ResultViewModel.resultLiveData].
 */
public abstract class WebPaymentActivity : AppCompatActivity(), WebBridgeListener {

    /**
     * Assigned in onCreate; a bridge callback arriving before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webViewModel: ResultViewModel

    /**
     * Object Factory used by the Intent SDK.
     */
    lateinit var objectFactory: ObjectFactory
    /**
     * Holds the callback of the one outstanding app-intent launch, and its context field is passed
     * as the uuid argument when the result comes back. Null means nothing is pending, so a
     * returning result only logs a WEB_INTENT_DATA_EMPTY event. A second invokeAppIntent before
     * the first result arrives overwrites it, and only the latest callback is answered.
     */
    private var webIntentData: WebIntentData? = null

    /**
     * Evaluated on every back press before the cancel confirmation dialog is shown.
     */
    private val backPressHandler: CompositeCondition = CompositeCondition()

    /**
     * Registered in a property initializer so registration happens before the activity reaches
     * STARTED, which the Activity Result API requires.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onActivityResultReceived(it)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activty_web_payment)
        // The activity must be started with a "data_factory" extra; if it is missing, the null
        // result fails the cast to the non-null ObjectFactory and onCreate throws.
        objectFactory = intent.getParcelableExtra<Parcelable>("data_factory") as ObjectFactory
        webViewModel = ViewModelProvider(this)[ResultViewModel::class.java]
        // This is a static field, so every ObjectFactory shares it; the application context is
        // stored, not this activity.
        ObjectFactory.appContext = applicationContext
        objectFactory.get(ObjectFactory.FactoryMap::class.java).put(
            "ObjectFactory", objectFactory
        )

        InstrumentResolver.register(objectFactory)
    }

    private fun onActivityResultReceived(activityResult: ActivityResult) {
        Logger.debug(TAG, "result code from app: ${activityResult.resultCode}");
        if (this.webIntentData != null) {
            val data: IntentResultData? = IntentResultData.fromIntent(activityResult.data)
            val failedResult = objectFactory.jsonFor("FAILED")
            // Uses the parsed result data if there is any, otherwise the FAILED JSON; for example,
            // a cancel with no extras sends the FAILED JSON as the message.
            val errMsg: String? = data?.toString() ?: failedResult.toJsonString()

            // Only RESULT_CANCELED becomes a cancelled response with a message. RESULT_OK and any
            // custom result code become RESULT_OK with no message.
            val response = if (activityResult.resultCode == RESULT_CANCELED) WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.RESULT_CANCELLED, errMsg)
                            else WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.RESULT_OK, null)
            this.onBridgeCallBack(
                this.webIntentData?.callback, null, null,
                this.webIntentData?.context, response
            );

            // Nulls are replaced with empty strings, so the event gets a value for all three keys.
            val eventDataMap = mapOf("request" to (response ?: ""), "context" to (this.webIntentData?.context ?: ""), "callback" to (this.webIntentData?.callback ?: ""))

    	    try {
                val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
                val payload = eventTracker.createEvent("CALLBACK_RETURNED_TO_WEB_FROM_ACTIVITY_RESULT")
                eventDataMap.forEach{
                    (key, value) -> payload.put(key, value)
                }
                eventTracker.track(payload)
            } catch (exception: Exception) {
                Logger.error("EventDebug","error in send event",exception)
            }

            // Cleared after answering, so a later result with nothing pending is tracked as empty
            // instead of calling the same web callback twice.
            this.webIntentData = null;
        } else {
            try {
                val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
                val payload = eventTracker.createEvent("WEB_INTENT_DATA_EMPTY")

                eventTracker.track(payload)
            } catch (exception: Exception) {
                Logger.error("EventDebug","error in send event",exception)
            }

        }

    }

    /**
     * Builds the JavaScript callback call and posts it to [ResultViewModel.resultLiveData]
     * unless the activity is finishing.
     *
     * @param callback The JavaScript callback to execute.
     * @param arg1 First argument passed to the callback.
     * @param arg2 Second argument passed to the callback.
     * @param uuid Unique identifier for the request.
     * @param data JSON string of the response body.
     */
    public override fun onBridgeCallBack(
        callback: String?,
        arg1: String?,
        arg2: String?,
        uuid: String?,
        data: String?
    ) {
        val strategy = objectFactory.get(ExecutorStrategy::class.java)

        // Each argument is escaped and wrapped in single quotes. A null argument is formatted by
        // String.format as the text null, so the page receives the string 'null' in that slot.
        val callbackWithArgs = String.format(
            "javascript:%s('%s'  , '%s' , '%s' , '%s')",
            callback,
            escapeJsString(arg1),
            escapeJsString(arg2),
            escapeJsString(uuid),
            escapeJsString(data)
        )

        Logger.debug(TAG, "onBridgeCallBack: $callbackWithArgs")

        // Only update state if activity is still active
        if (!isFinishing) {
            // postValue hands the script to the main thread, so this may be called from background
            // threads. Several posts before the main thread runs keep only the last value.
            webViewModel.resultLiveData.postValue(PaymentResult.Script(callbackWithArgs))
        }
    }

    private fun escapeJsString(value: String?): String? {
        if (value == null) return null
        val builder = StringBuilder(value.length)
        for (c in value) {
            if (c == '\'' || c == '"' || c == '\\' || c == '%' || c == '<' || c == '>' ||
                c < ' ' || c == '\u2028' || c == '\u2029'
            ) {
                // Kotlin chars are UTF-16 units, so four lowercase hex digits always hold the
                // code.
                builder.append(String.format("\\u%04x", c.code))
            } else {
                builder.append(c)
            }
        }
        return builder.toString()
    }

    /**
     * Runs a [BridgeMethod.OneClickPayment] request for the given sub entity and returns the result via [onBridgeCallBack].
     */
    public override fun requestWithCallback(
        uuid: String?,
        subEntityId: String,
        context: Long,
        callback: String?
    ) {
        // The reply payload from the bridge service goes into the data slot of the web callback,
        // with uuid passed through and both args null.
        val params = BridgeMethod.OneClickPayment(objectFactory, subEntityId, context)
        BridgeServiceConnection.send(objectFactory, params) { callbackPayload ->
            onBridgeCallBack(
                callback, null, null, uuid, callbackPayload
            )
        }
    }

    override fun invokeAppIntent(uuid: String?, intentUrl: String, packageName: String?, callback: String?) {

        Logger.info(TAG,"invoking app intent, url=$intentUrl")
        try {
            // Recorded before the launch so onActivityResultReceived can find the callback when
            // the launched app returns.
            this.webIntentData =
                WebIntentData(uuid, callback);

            val uri = Uri.parse(intentUrl);
            Logger.debug(TAG, "request activity start for result for uri = {$uri}.")

            val browserIntent =
                Intent(Intent.ACTION_VIEW, uri)
            // With no package given, the system picks any app that handles the URI.
            if (!packageName.isNullOrBlank()) {
                browserIntent.setPackage(packageName)
            }

            // When the activity is finishing, it returns without any web callback or launch.
            if (isFinishing) {
                return
            }
            Logger.debug(TAG, "starting activity for intent = {$browserIntent}.")

            if (browserIntent.resolveActivity(packageManager) != null) {
                // Success is reported to the page before the launch; the launched app's result
                // later causes a second callback through onActivityResultReceived.
                val response: String? =
                    WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.APP_INTENT_LAUNCH_SUCCESS, null)
                sendIntentResponse("SUCCESS", response)
                this.onBridgeCallBack(callback, null, null, uuid, response)

                activityLauncher.launch(browserIntent);

            } else {
                Logger.info(TAG,"no pkg found to launch intent")
                sendIntentResponse("FAILED", "INTENT_RESOLVE_ACTIVITY_NULL")
                val response: String? =
                    WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.APP_INTENT_LAUNCH_FAILED, "INTENT_RESOLVE_ACTIVITY_NULL")
                // Failures carry the response in the first argument slot and leave data null,
                // while successes use the data slot; the page tells them apart by position.
                this.onBridgeCallBack(callback, response, null, uuid, null)
            }
        } catch (e: Exception){
            Logger.error(TAG,"error in invokeAppIntent",e)
            sendIntentResponse("FAILED", e.localizedMessage)
            val response: String? =
                WebBridgeUtils.createSDKToWebResponse(SDKTOWebResponse.GENERIC_EXCEPTION, e.localizedMessage)
            // Any exception from parsing, intent setup or launching is reported the same way, in
            // the first argument slot.
            this.onBridgeCallBack(callback, response, null, uuid, null)
        }
    }

    private fun onBackDialogCancelled(
        dialogInterface: DialogInterface?
    ) {
        // Dismissing the dialog with back or an outside touch gets the same idle state as choosing
        // No.
        webViewModel.resultLiveData.postValue(PaymentResult.ViewStateIdle)
    }

    private fun onBackPressedYes(
        dialog: DialogInterface?,
        which: Int
    ) {
        Logger.debug(TAG, "BACK_PRESSED: YES")
        // Post the back-pressed state and exit the activity when the user selects 'Yes'
        webViewModel.resultLiveData.postValue(PaymentResult.ViewStateBackPressed)
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val payload = eventTracker.createEvent("WEB_ACTIVITY_BACK_PRESSED")
            eventTracker.track(payload)
        } catch (exception: Exception) {
            Logger.error("EventDebug","error in send event",exception)
        }
        finish()
    }

    private fun onBackPressedNo(
        dialog: DialogInterface,
        which: Int
    ) {
        Logger.debug(TAG, "BACK_PRESSED: NO")
        // Return to the idle state and close the dialog when the user selects 'No'
        webViewModel.resultLiveData.postValue(PaymentResult.ViewStateIdle)
        dialog.dismiss()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Runs the registered conditions, then always shows the confirmation dialog. The default
        // back behaviour is never invoked, so only Yes closes the activity.
        backPressHandler.evaluate()
        AlertDialog.Builder(this).setOnCancelListener { dialog -> onBackDialogCancelled(dialog) }
            .setCancelable(true)
            .setMessage(getString(R.string.payment_cancel_confirmation))
            .setPositiveButton(getString(R.string.yes)) { dialog, which ->
                onBackPressedYes(
                    dialog,
                    which
                )
            }
            .setNegativeButton(getString(R.string.no)) { dialog, which ->
                onBackPressedNo(
                    dialog,
                    which
                )
            }.show()
    }

    private companion object {
        const val TAG = "WebPaymentActivity"
    }

}
