/*
 * PhonePe is the merchant-facing entry point: it sets up the SDK's shared object store and then
 * starts payment screens hosted by B2bPgActivity. init picks the logger and creates a fresh
 * ObjectFactory, which it installs into ServiceLocator. It stores merchant id, flow id,
 * environment and app id, records the call, and starts config sync, the bridge connection and
 * (when an app id exists) event sync. The transaction methods take their factory from
 * ServiceLocator.container(), so init runs before them. Each one stores the request token, starts
 * event sync, hands details to a request builder, packs a B2bPgV2RequestInternal into a Bundle and
 * starts B2bPgActivity for a result. getImplicitIntent instead returns a V1 intent for the caller
 * to launch itself.
 */
package com.valdano.intent.sdk.api

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PayPagePaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest

import jmbjl.ConsoleLogger
import jmbjl.EnabledLogger

import jmjou.ConfigSyncTask
import jmjou.EventSyncTask
import core.ObjectFactory
import core.ServiceLocator

import app.bridge.BridgeMethod
import app.bridge.BridgeServiceConnection

import app.sdk.InstrumentResolver
import app.sdk.PaymentFlow
import app.sdk.SdkOperation
import app.sdk.trackSdkApiCall

import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity

import flowversion.B2bPgV2RequestInternal

import krrvc.B2bPgRequestBuilder
import krrvc.B2bPgSimpleRequestBuilder

import models.SdkContext

import npzhg.EstablishBridgeCallback

import logging.Logger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

object PhonePe {

  /**
   * Log tag used by both startTransaction overloads.
   */
  private const val TAG = "PhonePeKt"

  /**
   * Initialises the SDK
   * returns false when initialisation fails
   */
  @MerchantAPI
  @JvmStatic
  @JvmOverloads
  fun init(
    context: Context,
    merchantId: String,
    flowId: String,
    phonePeEnvironment: PhonePeEnvironment = PhonePeEnvironment.RELEASE,
    enableLogging: Boolean = false,
    appId: String? = null
  ): Boolean {
    // Only PhonePeInitException becomes a false return; any other exception thrown here propagates
    // to the caller.
    try {
      // Non-release builds always log to the console; release builds pass the merchant's
      // enableLogging flag to EnabledLogger.
      Logger.logger =
        if (BuildConfig.BUILD_TYPE != "release") ConsoleLogger else EnabledLogger(enableLogging)
      Logger.debug(
        "InitHandler",
        "initializing SDK with mid = $merchantId, env = $phonePeEnvironment"
      )

      // A new factory is created on every init call, and its cached instances are cleared before
      // the new values are put.
      val objectFactory = ObjectFactory(context)
      ServiceLocator.factory = objectFactory
      ObjectFactory.objectCache.instances.clear()
      ObjectFactory.put("flowId", flowId)

      ObjectFactory.put("com.valdano.android.sdk.MerchantId", merchantId)
      ObjectFactory.put("merchantSdkEnv", phonePeEnvironment)
      // appId may be null and is stored as given; the tracking map below substitutes an empty
      // string for it.
      ObjectFactory.put("com.valdano.android.sdk.AppId", appId)

      Logger.debug("InitHandler", "SDK initialized, flow id = ${ObjectFactory.get<String>("flowId") ?: ""}")

      // also tracking the init call with merchant id, app id and environment
      trackSdkApiCall(
        SdkOperation.INIT,
        mapOf(
          "manifestMerchantId" to (ObjectFactory.get<String>("com.valdano.android.sdk.MerchantId") ?: ""),
          "manifestAppId" to (ObjectFactory.get<String>("com.valdano.android.sdk.AppId") ?: ""),
          "sdkEnvKey" to
              (ObjectFactory.get<PhonePeEnvironment>("merchantSdkEnv").name
                ?: PhonePeEnvironment.RELEASE.toString())
        )
      )

      // sync init event
      CoroutineScope(Dispatchers.IO).launch { ConfigSyncTask() }
      // Runs only after merchant id, environment and app id are in the factory, and passes that
      // same factory to the bridge.
      BridgeServiceConnection.send(objectFactory, BridgeMethod.EstablishBridge, EstablishBridgeCallback)

      // sdk events are synced only when an app id is given
      if (appId.isNullOrEmpty()) {
        Logger.debug("InitHandler", "not syncing events in init")
      } else {
        CoroutineScope(Dispatchers.IO).launch { EventSyncTask() }
      }

      return true
    } catch (e: PhonePeInitException) {
      Logger.error("InitHandler", "unable to init sdk : ${e.message}")
      return false
    }
  }

  /**
   * Starts transaction with the given payment mode
   */
  @MerchantAPI
  @JvmStatic
  @Throws(PhonePeInitException::class, JSONException::class)
  fun startTransaction(activity: Activity, request: TransactionRequest, requestCode: Int) {
    Logger.debug(TAG, "starting transaction with request = $request")

    val objectFactory = ServiceLocator.container()
    // The token is stored before EventSyncTask is launched, because that task runs concurrently on
    // the IO dispatcher.
    ObjectFactory.put("KEY_PRIMER_TOKEN", request.token)
    CoroutineScope(Dispatchers.IO).launch { EventSyncTask() }
    // UPI intent maps to UPI_DIRECT and PPE intent to its selected instrument; any other mode
    // (e.g. the PayPagePaymentMode used by startCheckoutPage) gives null.
    val instrumentToLaunch = when (request.paymentMode) {
      is UpiIntentPaymentMode -> PaymentFlow.UPI_DIRECT
      is PpeIntentPaymentMode -> request.paymentMode.getSelectedInstrumentForEvents()
      else -> null
    }
    // Target app follows the same rule as below: the UPI mode's own targetApp, a resolved app for
    // PPE, otherwise null.
    B2bPgRequestBuilder().launch(
      objectFactory = objectFactory,
      orderId = request.orderId,
      targetApp = when (val paymentMode = request.paymentMode) {
        is UpiIntentPaymentMode -> paymentMode.targetApp
        is PpeIntentPaymentMode -> InstrumentResolver.resolveTargetApp(objectFactory)
        else -> null
      },
      paymentModeType = request.paymentMode.type.name,
      sdkRequest = request.toString(),
      apiName = SdkOperation.PG_PAY_V2,
      instrumentToLaunch = instrumentToLaunch
    )

    Logger.debug("B2bPgV2Impl", "preparing intent")

    // The payment mode is sent as its JSON text, so the activity receives a string rather than the
    // mode object.
    val b2bPgReqInternal = B2bPgV2RequestInternal(
      token = request.token,
      paymentMode = request.paymentMode.getJsonRepresentation().toString(),
      paymentModeType = request.paymentMode.type.name,
      headers = request.headers
    )

    // InstrumentResolver.resolveTargetApp is called a second time here for PPE, separately from
    // the builder call above.
    val targetAppPackageName: String? = when (val paymentMode = request.paymentMode) {
      is UpiIntentPaymentMode -> paymentMode.targetApp
      is PpeIntentPaymentMode -> InstrumentResolver.resolveTargetApp(objectFactory)
      else -> null
    }

    val bundle = Bundle()
    bundle.putParcelable("data_factory", objectFactory)
    bundle.putParcelable("request", b2bPgReqInternal)
    bundle.putString("openIntentWithApp", targetAppPackageName)
    // "V2" marks this as the newer flow; getImplicitIntent puts "V1" under the same key.
    bundle.putString("KEY_B2B_PG_FLOW", "V2")

    val intent = Intent(activity, B2bPgActivity::class.java)
    intent.putExtras(bundle)
    // If B2bPgActivity is already on top it is reused; if it is lower in the task, the activities
    // above it are cleared.
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    Logger.debug(TAG, "starting activity with $requestCode request code")
    // The payment result comes back to the calling activity's onActivityResult under this
    // requestCode.
    activity.startActivityForResult(intent, requestCode)
  }

  /**
   * Starts transaction from a raw json request
   * includes targetApp package name in startTransaction call data
   */
  @MerchantAPI
  @JvmStatic
  @Throws(PhonePeInitException::class)
  fun startTransaction(
    activity: Activity,
    request: PrimitiveTransactionRequest,
    requestCode: Int
  ) {
    // Only the order id and target package are logged here, not the whole request.
    Logger.debug(
      TAG,
      "starting transaction with order id = ${request.orderId} and targetAppPackageName = ${request.targetAppPackageName}"
    )

    val objectFactory = ServiceLocator.container()
    ObjectFactory.put("KEY_PRIMER_TOKEN", request.token)
    CoroutineScope(Dispatchers.IO).launch { EventSyncTask() }

    B2bPgSimpleRequestBuilder().launch(
      objectFactory = objectFactory,
      orderId = request.orderId,
      targetApp = request.targetAppPackageName,
      paymentModeType = try {
        // For {"paymentMode":{"type":"UPI_INTENT"}} this yields "UPI_INTENT". A missing type gives
        // "". A missing paymentMode object or invalid JSON throws, and the catch turns that into
        // "".
        JSONObject(request.requestJSON).optJSONObject("paymentMode")
          .optString("type", "")
      } catch (e: Exception) {
        Logger.error(
          "B2bPgV2SimpleImpl",
          "error while extracting payment mode type from json req : ${e.message}"
        )
        ""
      }.also {
        Logger.debug("B2bPgV2SimpleImpl", "extracted paymentModeType = $it")
      },
      sdkRequest = request.toString(),
      apiName = SdkOperation.PG_PAY_V2_SIMPLE,
      instrumentToLaunch = null
    )

    Logger.debug("B2bPgV2SimpleImpl", "preparing intent")

    val b2bPgReqInternal = B2bPgV2RequestInternal(
      token = request.token,
      paymentMode = try {
        // optString returns a JSON object's text, so this matches the
        // getJsonRepresentation().toString() form used by the other overload.
        JSONObject(request.requestJSON).optString("paymentMode", "")
      } catch (e: Exception) {
        Logger.error(
          "B2bPgV2SimpleImpl",
          "error while extracting payment mode from json req : ${e.message}"
        )
        ""
      },
      paymentModeType = try {
        // The JSON is parsed again here, with the same rule as for the builder: empty string on
        // any failure.
        JSONObject(request.requestJSON).optJSONObject("paymentMode")
          .optString("type", "")
      } catch (e: Exception) {
        Logger.error(
          "B2bPgV2SimpleImpl",
          "error while extracting payment mode type from json req : ${e.message}"
        )
        ""
      }.also {
        Logger.debug("B2bPgV2SimpleImpl", "extracted paymentModeType = $it")
      },
      headers = request.headers
    )
    // No resolution happens in this overload; the caller's package name, possibly null, is used
    // directly.
    val targetAppPackageName = request.targetAppPackageName

    val bundle = Bundle()
    bundle.putParcelable("data_factory", objectFactory)
    bundle.putParcelable("request", b2bPgReqInternal)
    bundle.putString("openIntentWithApp", targetAppPackageName)
    bundle.putString("KEY_B2B_PG_FLOW", "V2")

    val intent = Intent(activity, B2bPgActivity::class.java)
    intent.putExtras(bundle)
    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
    Logger.debug(TAG, "starting activity with $requestCode request code")
    activity.startActivityForResult(intent, requestCode)
  }

  /**
   * The V1 flow: the Intent of the payment screen for the given request, for startActivityForResult
   */
  @MerchantAPI
  @JvmStatic
  @Throws(PhonePeInitException::class)
  fun getImplicitIntent(context: Context, request: B2BPGRequest, packageName: String?): Intent {
    // The V1 intent also carries the SdkContext from the container, and the caller starts it.
    val bundle = Bundle()
    bundle.putParcelable("data_factory", ServiceLocator.container())
    bundle.putParcelable("sdk_context", ServiceLocator.container().get(SdkContext::class.java))
    bundle.putParcelable("request", request)
    bundle.putString("openIntentWithApp", packageName)
    bundle.putString("KEY_B2B_PG_FLOW", "V1")
    return Intent(context, B2bPgActivity::class.java).putExtras(bundle)
  }

  /**
   * Starts checkout page transaction
   */
  @MerchantAPI
  @JvmStatic
  @Throws(PhonePeInitException::class, JSONException::class)
  fun startCheckoutPage(activity: Activity, token: String, orderId: String, requestCode: Int) =
    startTransaction(
      activity,
      TransactionRequest(orderId, token, PayPagePaymentMode),
      requestCode
    )
}
