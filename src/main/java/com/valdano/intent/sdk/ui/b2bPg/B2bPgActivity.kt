/*
 * Runs a B2B payment-gateway flow: it picks a view model by the flow version in the launching
 * intent, then either reuses a saved API response or starts the API call, and reacts to each
 * B2bResult posted to the view model's resultLiveData. An API result either finishes with an error
 * code, launches a UPI app by intent and waits for its result, finishes a collect payment at once,
 * or loads a web page in a fragment. Results from the launched app and from the web page become
 * screen results, posted back to the same LiveData, and these finish the activity with the
 * payload. The saved response and the deeplink-launched flag are kept in the instance state
 * bundle, so a recreated activity does not repeat the API call or launch the app a second time.
 */
package com.valdano.intent.sdk.ui.b2bPg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.valdano.intent.sdk.R
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import flowversion.FlowVersionParser
import logging.Logger
import vallatix.WebViewResult
import models.FlowVersion
import models.IntentResultData
import data.JsonConverter
import payment.result.B2bResult
import payment.result.PaymentResponse
import app.payment.B2bPgBaseViewModel
import app.payment.B2bPgViewModel
import app.payment.PgV2ViewModel
import app.webpayment.WebPaymentActivity
import alnetor.OtpWebFragment
import app.sdk.isTrustedWebUrl

internal class B2bPgActivity : WebPaymentActivity() {

    /**
     * Set only in onCreate when the flow extra is present; without that extra onCreate finishes
     * and returns before any use.
     */
    private lateinit var viewModel: B2bPgBaseViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent?.getStringExtra("KEY_B2B_PG_FLOW")?.let {
            Logger.debug("PgActivity", "init pg vm of flow $it")
            val flowVersion = FlowVersionParser.parseVersion(it)
            val extras = intent.extras
            if (!this::viewModel.isInitialized) {
                // ViewModelProvider scoped to this activity hands back the existing instance after
                // a configuration change, so the factory and its extras are used only the first
                // time.
                viewModel =
                    when (flowVersion) {
                        FlowVersion.V1 -> {
                            ViewModelProvider(
                                this, B2bPgViewModel.B2bPgViewModelFactory(objectFactory, extras)
                            ).get(B2bPgViewModel::class.java)
                        }

                        FlowVersion.V2 -> {
                            ViewModelProvider(this, PgV2ViewModel.PgV2ViewModelFactory(objectFactory, extras)).get(
                                PgV2ViewModel::class.java
                            )
                        }
                    }

            }
        } ?: run {
            Logger.warn("PgActivity", "KEY_B2B_PG_FLOW key not found in intent extras")
            // Returning here is what keeps the rest of onCreate from reading the uninitialized
            // viewModel.
            finishWithError("ERROR_SDK_INTERNAL_ERROR_NO_PG_VM", null)
            return
        }
        // The intent extra is the fallback, and a saved bundle overrides it. For example, with no
        // saved key getString returns the intent value, and a recreated activity uses whatever
        // onSaveInstanceState stored.
        var prevResponse = intent.getStringExtra("B2B_PG_Response")
        savedInstanceState?.let { bundle ->
            prevResponse = bundle.getString("B2B_PG_Response", prevResponse)
            isDeeplinkLaunched = bundle.getBoolean("deeplink_launched", false)
        }

        // The loading flag is set before either path, so the progress bar shows as soon as the
        // observer below attaches.
        viewModel.loadingLiveData.postValue(true)
        viewModel.response = prevResponse
        if (!prevResponse.isNullOrBlank()) {
            Logger.debug("PgBaseVm", "PAY API response detected, not making API call")
            // prevResponse is a var, so the compiler cannot smart-cast it, and the isNullOrBlank
            // check above is what rules out null here.
            viewModel.handleSuccess(prevResponse!!)
        } else {
            Logger.debug("PgBaseVm", "starting PG API call")
            viewModel.startCall()
        }
        // The observers are attached after startCall or handleSuccess. LiveData passes its latest
        // value to a new observer, so an early result is still handled.
        viewModel.resultLiveData.observe(this) { it.handleApiState() }
        viewModel.loadingLiveData.observe(this, ::showProgress)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("deeplink_launched", isDeeplinkLaunched)
        // Only a non-blank response is saved, which matches the check in onCreate that decides
        // between handleSuccess and startCall.
        viewModel.response?.takeIf(String::isNotBlank)?.let { resp ->
            outState.putString("B2B_PG_Response", resp)
        }
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            it.onUpiAppResult()
        }

    /**
     * A cancelled return with no parseable data is replaced by the factory's FAILED JSON, while
     * cancelled data that does parse is kept. A non-cancelled return with no data leaves the
     * response null.
     */
    private fun ActivityResult.onUpiAppResult() {
        val isCanceled = resultCode == RESULT_CANCELED

        var parsedResult = IntentResultData.fromIntent(data)?.toString()
        if (isCanceled && parsedResult == null) {
            parsedResult = viewModel.factory.jsonFor("FAILED")?.toJsonString()
        }
        val targetPackageName = viewModel.openIntentWithApp
        mapOf(
            "response" to parsedResult,
            "isUserCancelled" to isCanceled,
            "targetPackageName" to targetPackageName
        ).also {
            sendEvent("B2B_PG_UPI_APP_RETURNED_RESULT", it)
        }
        // Setting value runs the observer, whose screen-result branch finishes the activity with
        // this payload.
        viewModel.resultLiveData.value =
            B2bResult.B2bScreenResult(parsedResult, isCanceled, null)
    }

    /**
     * The API branch drives the next step of the flow, and the screen-result branch is the single
     * place where a normal or cancelled outcome is returned to the caller.
     */
    private fun B2bResult.handleApiState() {
        when {
            this is B2bResult.B2bApiResult -> {
                Logger.debug("PgActivity", "handling api response: $response")
                when (response) {
                    is PaymentResponse.ApiFailureResponse -> {
                        finishWithError(
                            "ERROR_B2B_API_RETURNED_ERROR",
                            response.errorMessage
                        )
                    }

                    is PaymentResponse.ParseFailure -> {
                        finishWithError(
                            "ERROR_SDK_NOT_ABLE_TO_PARSE_B2B_RESPONSE",
                            response.apiResponse
                        )
                    }

                    is PaymentResponse.IntentResponse -> {
                        val intentUri = Uri.parse(response.intentUrl)
                        val packageName = response.targetAppPackageName
                        if (packageName.isNullOrBlank()) {
                            // A missing package name is tracked as an intent failure before the
                            // error finish.
                            B2bPgBaseViewModel.trackIntentFailure(
                                intentUri?.toString(),
                                packageName,
                                "TARGET_APP_PACKAGE_NAME_NULL"
                            )
                            Logger.debug("PgActivity", "Target app package name is null")
                            finishWithError("ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", null)
                        } else if (isDeeplinkLaunched) {
                            Logger.debug("PgActivity", "app intent was already launched")
                            return
                        }
                        val appIntent = Intent(Intent.ACTION_VIEW, intentUri).apply {
                            `package` = packageName
                        }
                        if (!isFinishing) {
                            // Because the intent is pinned to one package, a null here means that
                            // package has no activity for this URI.
                            val appProbe = appIntent.resolveActivity(packageManager)
                            if (appProbe != null) {
                                mapOf(
                                    "intentUri" to intentUri?.toString(),
                                    "targetPackageName" to packageName,
                                    "merchantAppId" to (ObjectFactory.appContext?.packageName
                                        ?: "")
                                ).also {
                                    sendEvent("B2B_PG_OPEN_APP_FOR_INTENT_SUCCESS", it)
                                }
                                Logger.debug("PgActivity", "starting app $packageName")
                                resultLauncher.launch(appIntent)
                                // The flag is set only after a successful launch and is written to
                                // the instance state, which is how the return above survives
                                // recreation.
                                isDeeplinkLaunched = true
                            } else {
                                Logger.debug("PgActivity", "$packageName cannot resolve intent")
                                B2bPgBaseViewModel.trackIntentFailure(
                                    intentUri?.toString(),
                                    packageName,
                                    "INTENT_RESOLVE_ACTIVITY_NULL"
                                )
                                finishWithError("ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", null)
                            }
                        } else {
                            Logger.debug("PgActivity", "activity is finishing, cannot launch intent")
                        }
                    }

                    PaymentResponse.DefaultResponse -> {
                        // A default response is a collect flow with no app or page to open, so the
                        // activity finishes at once with "OK" and not cancelled.
                        sendEvent("B2B_PG_HANDLE_COLLECT")
                        viewModel.resultLiveData.value =
                            B2bResult.B2bScreenResult("OK", false, null)
                    }

                    is PaymentResponse.WebUrlResponse -> {
                        val url = response.webUrl
                        mapOf(
                            "url" to url,
                            "merchantAppId" to (ObjectFactory.appContext?.packageName ?: "")
                        ).also {
                            sendEvent("B2B_PG_WEBVIEW_OPENING_STARTED", it)
                        }
                        // The URL has to be non-blank and pass isTrustedWebUrl. Otherwise the flow
                        // ends with an error and the URL as the result.
                        if (url.isBlank() || !isTrustedWebUrl(url)) {
                            finishWithError(
                                "ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR",
                                url
                            )
                        } else {
                            Logger.debug("PgActivity", "opening in wv")
                            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            // The pay-page context goes into ObjectFactory under a fixed key
                            // before the fragment is created.
                            ObjectFactory.put("payPageContext", response.payPageContext)
                            val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
                            val containerId =
                                findViewById<FragmentContainerView>(R.id.fragment_container_core_view).id
                            val fragment: Fragment = OtpWebFragment()
                            fragment.arguments = Bundle().apply {
                                putString("URL", url)
                                putParcelable("data_factory", objectFactory)
                            }
                            // replace removes any fragment already in the container, so only one
                            // web fragment is shown at a time.
                            transaction.replace(containerId, fragment).commit()
                        }
                    }
                }
            }

            this is B2bResult.B2bScreenResult -> {
                // The transaction result goes under key_txn_result, and any intentExtraBundle
                // extras are merged into the same intent.
                val exitIntent = Intent()
                exitIntent.putExtra("key_txn_result", response)
                intentExtraBundle?.let { exitIntent.putExtras(it) }
                Logger.debug(
                    "PgActivity",
                    "exiting, was cancelled = $isCanceled, key_txn_result = $response"
                )
                // The explicit == true comparison means anything but a true flag finishes with
                // RESULT_OK.
                if (isCanceled == true) {
                    finishWithResult(RESULT_CANCELED, exitIntent)
                } else {
                    finishWithResult(RESULT_OK, exitIntent)
                }
            }
        }
    }

    private fun showProgress(show: Boolean?) {
        if (show != null) {
            val visibility = if (show) View.VISIBLE else View.GONE
            findViewById<View>(R.id.progressBar).visibility = visibility
        }
    }

    /**
     * Error finishes are always reported as RESULT_CANCELED, with the code under key_error_code.
     * key_error_result is added only when a detail string is given.
     */
    fun finishWithError(
        errorCode: String,
        errorResult: String?
    ) {
        val exitIntent = Intent().apply {
            putExtra("key_error_code", errorCode)
            errorResult?.let { putExtra("key_error_result", it) }
        }
        finishWithResult(RESULT_CANCELED, exitIntent)
    }

    /**
     * The result event is sent before setResult and finish, so each exit path is tracked,
     * including error exits.
     */
    fun finishWithResult(resultCode: Int, payload: Intent) {
        mapOf(
            "resultCode" to resultCode.toString(),
            "intentExtras" to (payload.extras?.toString() ?: "")
        ).also { sendEvent("B2B_PG_MERCHANT_RESULT_SENT", it) }
        setResult(resultCode, payload)
        finish()
    }

    /**
     * Turns the page's result string into a screen result. A USER_CANCEL status becomes the
     * factory's cancel JSON, marked as cancelled, and any other status, or a string that fails to
     * parse, is passed through unchanged and not cancelled.
     */
    override fun handleWebViewResult(webViewResult: String?) {
        val response = JsonConverter.fromJsonString(
            webViewResult, viewModel.factory, WebViewResult::class.java
        )
        val statusCode = response?.get("statusCode") as String?
        val transactionResult = if (statusCode == "USER_CANCEL") {
            val cancelJson = viewModel.factory.jsonFor("USER_CANCEL")
            B2bResult.B2bScreenResult(cancelJson?.toJsonString(), true, null)
        } else {
            B2bResult.B2bScreenResult(webViewResult, false, null)
        }
        // postValue hands the result to the main thread, where the observer finishes the activity.
        viewModel.resultLiveData.postValue(transactionResult)
        mapOf(
            "webViewResult" to webViewResult
        ).also {
            sendEvent("B2B_PG_WEB_VIEW_RESULT", it)
        }
    }

    // Sends an analytics event with optional attributes; failures are only logged.
    private fun sendEvent(eventName: String, data: Map<String, Any?>? = null) {
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val event = eventTracker.createEvent(eventName)
            data?.forEach { (key, value) -> event.put(key, value) }
            eventTracker.track(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event", e)
        }
    }

    /**
     * Although it is declared last, this property is initialized during construction, so it is
     * false before onCreate restores it from the bundle.
     */
    private var isDeeplinkLaunched: Boolean = false
}
