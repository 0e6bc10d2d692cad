/*
 * Hosts a web view that loads the URL passed in the fragment arguments and exposes native objects
 * to its JavaScript. onViewCreated takes an ObjectFactory from the arguments and builds the bridge
 * and store objects from one shared initialization bundle. That bundle carries this fragment as
 * the OTP callback, and also the activity when the activity is a WebBridgeListener. Scripts posted
 * to the activity-scoped ResultViewModel run in the page, and OTP callbacks from the page emit
 * tracking events or update WebState. onDestroy unregisters every interface, destroys the web view
 * and releases the factory.
 */
package alnetor

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import bridge.WebBridgeListener
import chrome.ChromeClient
import cleanup.FactoryCleanup
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.bridges.BridgeHandler
import com.valdano.intent.sdk.bridges.DataStore
import com.valdano.intent.sdk.bridges.FakeWebBridgeHandler
import com.valdano.intent.sdk.eazyOtp.bridges.EazyOTPBridgeHandler
import com.valdano.intent.sdk.widgets.PhWebView
import core.EventTracker
import core.ObjectFactory
import core.ServiceLocator
import logging.Logger
import models.SdkContext
import eazyotp.EazyOtpCallback
import app.model.PaymentResult
import state.WebState
import app.viewmodel.ResultViewModel
import app.webbridge.WebResultHolder
import webclient.WebClient
import webclient.WebClientCallback

class OtpWebFragment : Fragment(), WebClientCallback, EazyOtpCallback {

    /**
     * Assigned in onViewCreated, so any member that touches it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: PhWebView

    // Never assigned, so it is always logged as null
    private val selectedResendJs: String? = null

    /**
     * Scoped to the activity, so scripts posted by the activity or its other fragments reach this
     * fragment.
     */
    lateinit var webViewModel: ResultViewModel

    lateinit var dataStore: DataStore
    lateinit var bridgeHandler: BridgeHandler
    lateinit var objectFactory: ObjectFactory
    /**
     * One instance is registered under two JavaScript names, SMSManager and PermissionManager.
     */
    val fakeBridge: FakeWebBridgeHandler = FakeWebBridgeHandler()

    /**
     * The page reports "no error" with the literal string "undefined". For error "undefined",
     * errorParam is null and the event carries only the WebState params. For "timeout", the event
     * also gets error=timeout. Any exception while getting the tracker or tracking is logged and
     * swallowed, so the debug log below still runs.
     */
    override fun onOtpSubmitted(error: String) {
        val isUndefined = error == "undefined"
        val eventParams = WebState.eventParams
        val errorParam = error.takeUnless { isUndefined }?.let { "error" to it }
        // Track the OTP submission event
        try {
            val eventTracker = ServiceLocator.container().get(EventTracker::class.java)
            val event = eventTracker.createEvent("EAZY_OTP_SUBMITTED")
            if (eventParams != null) {
                for ((key, value) in eventParams) {
                    event.put(key, value)
                }
            }
            errorParam?.let { (key, value) -> event.put(key, value) }
            eventTracker.track(event)
        } catch (e: Exception) {
            Logger.error("EventDebug", "error in send event", e)
        }
        Logger.debug("WebFragment", "otpSubmitted: $isUndefined")
    }

    /**
     * An error of "undefined" means the resend succeeded and sets the WebState view result to
     * "SUCCESS". Any other value is only logged.
     */
    override fun onOtpResend(error: String) {
        if (error == "undefined") {
            Logger.debug("WebFragment", "onOtpResend: resendOTPSuccess")
            requireActivity().runOnUiThread {
            }
            Logger.debug("WebFragment", "onOtpResend: selectedResendJs: $selectedResendJs")
            WebState.setViewResultValue("SUCCESS")
        } else {
            Logger.debug("WebFragment", "onOtpResend: selectedResendJs: $selectedResendJs")
            Logger.debug("WebFragment", "onOtpResend: error: $error")
        }
    }

    override fun onUrlChanged(url: String) {

    }

    override fun onJsElementsDetected(
        selectedTextBoxJs: String,
        selectedSubmitJs: String,
        selectedResendJs: String?
    ) {
    }

    override fun onReceivedError(url: String, error: String, title: String) {
        Logger.debug("WebFragment", "onReceivedError")
    }


    private fun doNothing(result: String?) {
    }

    /**
     * The script's result is discarded through doNothing.
     */
    private fun evaluateScript(script: String) {
        webView.evaluateJavascript(script, ::doNothing)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = requireView().findViewById(R.id.webView)

        // The arguments must hold a Parcelable ObjectFactory under "data_factory", or this cast
        // throws.
        objectFactory = arguments?.getParcelable<ObjectFactory>("data_factory") as ObjectFactory
        val activity = requireActivity()
        webViewModel = ViewModelProvider(activity)[ResultViewModel::class.java]

        val initBundle = objectFactory.get(ObjectFactory.InitializationBundle::class.java)

        // Setup bridge callbacks
        if (activity is WebBridgeListener) {
            initBundle.put("bridgeCallback", activity)
        }
        // Both callbacks go into the bundle before the get calls below, so the bridge objects
        // built from it receive them.
        initBundle.put("EazyOTPBridgeHandlerCallback", this)

        // Create bridge instances
        bridgeHandler = objectFactory.get(BridgeHandler::class.java, initBundle)
        dataStore = objectFactory.get(DataStore::class.java, initBundle)

        // Mixed content mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The SDK check is there because mixedContentMode exists only from API 21.
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        webView.webChromeClient = ChromeClient()

        // Add JavaScript interfaces
        val payPageContext = ObjectFactory.get<WebResultHolder>("payPageContext") ?: WebResultHolder()
        val sdkContext = objectFactory.get(SdkContext::class.java)
        // If nothing is registered under "payPageContext", a new holder is used. The SDK context
        // is passed to the page as a JSON string.
        payPageContext.sdkContext = sdkContext.toJsonString()

        // All interfaces are added before loadUrl, so they already exist when the first page runs
        // its scripts.
        webView.addJavascriptInterface(payPageContext, "PayPageContext")
        webView.addJavascriptInterface(dataStore, "NativeStore")
        webView.addJavascriptInterface(bridgeHandler, "NativeSDK")
        webView.addJavascriptInterface(fakeBridge, "SMSManager")
        webView.addJavascriptInterface(fakeBridge, "PermissionManager")
        webView.addJavascriptInterface(objectFactory.get(EazyOTPBridgeHandler::class.java, initBundle), "EazyOTPBridgeHandler")

        webView.webViewClient = WebClient(this)

        // Passing true also clears disk-cached files, so every view creation fetches resources
        // anew.
        webView.clearCache(true)


        // Restores the web view state written in onSaveInstanceState when the fragment is
        // recreated.
        if (savedInstanceState != null){
            webView.restoreState(savedInstanceState)
        }

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed. Only Script
        // results are acted on.
        webViewModel.resultLiveData.observe(viewLifecycleOwner) { resultState ->
            when (resultState) {
                is PaymentResult.Script -> {
                    evaluateOnUiThread(script = resultState.script)
                }

                else -> {

                }
            }
        }

        val url:String? = arguments?.getString("URL")
        webView.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView.loadUrl(url)
    }

    /**
     * The work is posted to the UI thread because web view calls must run there. requireActivity
     * throws if the fragment is detached.
     */
    fun evaluateOnUiThread(script: String) {
        requireActivity().runOnUiThread {
            evaluateScript(script = script)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    /**
     * The names removed here match those added in onViewCreated. The factory is released only
     * after the web view is destroyed.
     */
    override fun onDestroy() {
        webView.removeAllViews()
        webView.stopLoading()
        webView.setWebChromeClient(null)
        webView.removeJavascriptInterface("EazyOTPBridgeHandler")
        webView.removeJavascriptInterface("NativeSDK")
        webView.removeJavascriptInterface("NativeStore")
        webView.removeJavascriptInterface("SMSManager")
        webView.removeJavascriptInterface("PermissionManager")
        webView.removeJavascriptInterface("PayPageContext")
        webView.clearHistory()
        webView.destroy()
        FactoryCleanup.release(objectFactory)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The state saved here is what onViewCreated passes to restoreState.
        webView.saveState(outState)
    }

	override fun onStop() {
        // Clears the web view's child views on stop. The web view itself and its page stay alive
        // until onDestroy.
        webView.removeAllViews()
        super.onStop()
    }

}
