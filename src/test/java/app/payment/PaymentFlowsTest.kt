/*
 * Drives the SDK's payment screen end to end under Robolectric, against a server that setUp starts
 * and points the settings at. Each test starts a flow the way a merchant would and captures the
 * Intent the SDK started. It then builds B2bPgActivity from that Intent with screen, and await
 * pumps the main looper until the screen finishes, launches another activity or shows a fragment.
 * setUp also binds a wallet bridge service whose fixed mapping id the checkout page context and
 * one-click requests later read back. Outcomes are read from the result code and extras, the
 * WebView's loaded URL and last evaluated script, and the view models' parse output.
 */
package app.payment

import aidl.MerchantBridge
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import alnetor.OtpWebFragment
import app.model.PaymentResult
import app.sdk.InstrumentResolver
import app.sdk.isTrustedWebUrl
import app.viewmodel.ResultViewModel
import app.webbridge.WebResultHolder
import com.sun.net.httpserver.HttpServer
import com.valdano.intent.sdk.api.B2BPGRequestBuilder
import com.valdano.intent.sdk.api.PhonePe
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NetBankingPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiCollectDetails
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiCollectPaymentMode
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest as PrimitiveTransactionRequest
import com.valdano.intent.sdk.api.models.transaction.selectedInstrument.SelectedInstrument
import com.valdano.intent.sdk.bridges.BridgeHandler
import com.valdano.intent.sdk.ui.b2bPg.B2bPgActivity
import core.ServiceLocator
import flowversion.B2bPgV2RequestInternal
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import payment.result.PaymentResponse
import server.StubServer
import state.WebState

/** The SDK's pay flows, started as a merchant starts them, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentFlowsTest {
    /**
     * Created anew before each test and stopped after it, so each test works against its own
     * server.
     */
    private lateinit var server: StubServer
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Order token used by every V2 call here; the header test expects it back as the Bearer value
     * of the Authorization header.
     */
    private val token = "V2_ORDER_TOKEN"

    @Before
    fun setUp() {
        // The server is up and the settings point at it before the SDK is initialised and before
        // any flow starts.
        server = StubServer.startAndPointSettings()
        // init must report success, or every test fails here before its own body runs.
        assertTrue(PhonePe.init(app, "YOUR_MERCHANT_ID", "flow-1"))
        // the wallet app: its bridge service answers the user mapping and the one-click check
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(InstrumentResolver.BRIDGE_ACTION).setPackage(InstrumentResolver.WALLET_PACKAGE),
            ComponentName(InstrumentResolver.WALLET_PACKAGE, "Bridge"),
            object : MerchantBridge.Stub() {
                // Echoes the asked method and names mapping user-7 for every request; the checkout
                // test reads that id back from the page context, and the one-click test sees the
                // method name in the script.
                override fun sendRequest(method: String, constraints: String, caller: String) =
                    """{"method":"$method","mappingId":"user-7"}"""
            })
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Polls up to 500 times, draining the main looper and then sleeping 10 ms, which gives a
     * condition about 5 seconds. The sleep lets work on other threads post its results back to the
     * main looper before the next drain.
     */
    private fun await(condition: () -> Boolean) {
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** An app that answers upi: links. */
    private fun installUpiApp(pkg: String) {
        // The activity must exist in the package manager before an intent filter can be attached;
        // the filter makes it resolve VIEW intents with the upi scheme.
        val component = ComponentName(pkg, "$pkg.Pay")
        shadowOf(app.packageManager).addActivityIfNotPresent(component)
        shadowOf(app.packageManager).addIntentFilterForActivity(component,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("upi") })
    }

    /** Starts the payment screen from the Intent that the SDK's call started, and runs it to its next step. */
    private fun pay(start: (Activity) -> Unit): B2bPgActivity {
        // A bare Activity plays the merchant, so the started-for-result Intent it records is
        // exactly what the SDK call produced.
        val merchant = Robolectric.buildActivity(Activity::class.java).setup().get()
        start(merchant)
        val started = shadowOf(merchant).nextStartedActivityForResult
        // Fails at once if the SDK started anything other than the payment screen.
        assertEquals(B2bPgActivity::class.java.name, started.intent.component!!.className)
        return screen(started.intent)
    }

    private fun screen(intent: Intent) = Robolectric.buildActivity(B2bPgActivity::class.java, intent).setup().get().apply {
        // Any of three states ends the wait: the screen is finishing, it has started another app
        // for a result, or it shows a fragment such as the web page.
        await { isFinishing || shadowOf(this).peekNextStartedActivityForResult() != null || supportFragmentManager.fragments.isNotEmpty() }
    }

    /**
     * Uses the shared token and the order id that the V2 assertions later expect in UPI links and
     * page URLs.
     */
    private fun startV2(mode: PaymentMode, headers: Map<String, String> = emptyMap()) = pay {
        PhonePe.startTransaction(it, TransactionRequest("OMO2412170001", token, mode).apply { this.headers = headers }, 7)
    }

    /**
     * Pairs the result code with the extras of the result Intent; the extras are null when the
     * screen set no result Intent.
     */
    private fun B2bPgActivity.result(): Pair<Int, Bundle?> = shadowOf(this).resultCode to shadowOf(this).resultIntent?.extras

    /**
     * Casts the first fragment to the OTP web fragment, so this is only used after flows that open
     * a web page.
     */
    private val B2bPgActivity.webView get() = (supportFragmentManager.fragments[0] as OtpWebFragment).webView

    /**
     * Builds a V1 request as a merchant does. The JSON payload is Base64-encoded, and the checksum
     * is the hex SHA-256 of data + "/pg/v1/pay" + salt with "###1" appended. Passing salt "WRONG"
     * yields a digest the server refuses with INVALID_CHECKSUM.
     */
    private fun v1Request(type: String, salt: String = "YOUR_SALT_KEY") = JSONObject().put("merchantId", "YOUR_MERCHANT_ID")
        .put("merchantTransactionId", "T-1").put("amount", 49900).put("paymentInstrument", JSONObject().put("type", type)).toString()
        .let { Base64.getEncoder().encodeToString(it.toByteArray()) }
        .let { data ->
            val sum = MessageDigest.getInstance("SHA-256").digest("$data/pg/v1/pay$salt".toByteArray()).joinToString("") { "%02x".format(it) }
            B2BPGRequestBuilder().setData(data).setChecksum("$sum###1").setUrl("/pg/v1/pay").build()
        }

    @Test
    fun v1IntentOpensTheUpiAppAndReturnsItsAnswer() {
        // The target package must resolve a upi: VIEW intent, otherwise the flow ends with the
        // no-app error checked in everyEndSetsItsErrorResult.
        installUpiApp("com.upi.app")
        val screen = pay { it.startActivityForResult(PhonePe.getImplicitIntent(it, v1Request("UPI_INTENT"), "com.upi.app"), 1) }
        val upi = shadowOf(screen).nextStartedActivityForResult.intent
        // The link comes from the server's answer: the request amount 49900 appears as am=499.00,
        // and tr carries the merchant transaction id T-1.
        assertEquals("upi://pay?pa=breleven@ybl&pn=BR%20Eleven&am=499.00&tr=T-1&cu=INR", upi.dataString)
        assertEquals("com.upi.app", upi.`package`)
        // The UPI app's extras come back as JSON under key_txn_result with RESULT_OK.
        shadowOf(screen).receiveResult(upi, Activity.RESULT_OK, Intent().putExtra("Status", "SUCCESS"))
        assertEquals(Activity.RESULT_OK to """{"Status":"SUCCESS"}""", screen.result().let { it.first to it.second!!.getString("key_txn_result") })
    }

    @Test
    fun v2EachPaymentModeReachesItsNextStep() {
        installUpiApp("com.upi.app")
        installUpiApp(InstrumentResolver.WALLET_PACKAGE)
        // Each pair is a mode and the package its UPI link must target; wallet intents go to the
        // wallet package whether or not an account instrument is chosen.
        for ((mode, pkg) in listOf(UpiIntentPaymentMode("com.upi.app") to "com.upi.app",
                PpeIntentPaymentMode() to InstrumentResolver.WALLET_PACKAGE,
                PpeIntentPaymentMode(SelectedInstrument.Account("acc-1")) to InstrumentResolver.WALLET_PACKAGE)) {
            val upi = shadowOf(startV2(mode)).nextStartedActivityForResult.intent
            assertEquals(pkg, upi.`package`)
            // For V2 the amount is again 499.00, and tr holds the order id rather than a merchant
            // transaction id.
            assertTrue(upi.dataString!!.contains("am=499.00&tr=OMO2412170001"))
        }
        // Collect modes open no app: the screen finishes with RESULT_OK and result text OK, for
        // both a VPA and a phone number.
        for (mode in listOf(UpiCollectPaymentMode(UpiCollectDetails.VPA("rahul@upi")), UpiCollectPaymentMode(UpiCollectDetails.Phone("9876543210")))) {
            assertEquals(Activity.RESULT_OK to "OK", startV2(mode).result().let { it.first to it.second!!.getString("key_txn_result") })
        }
        // The primitive request carries the payment mode as raw JSON instead of a typed mode and
        // must reach the same OK result.
        val raw = """{"orderId":"OMO2412170001","paymentMode":{"type":"UPI_COLLECT","details":{"type":"VPA","vpa":"rahul@upi"}}}"""
        assertEquals("OK", pay { PhonePe.startTransaction(it, PrimitiveTransactionRequest("OMO2412170001", token, raw, null), 7) }.result().second!!.getString("key_txn_result"))
        // Net banking loads a page on the SDK's page host carrying the bank id and order id in its
        // query.
        assertEquals("https://page.valdano.com/netbanking?bankId=HDFC&orderId=OMO2412170001",
            shadowOf(startV2(NetBankingPaymentMode("HDFC")).webView).lastLoadedUrl)
        val checkout = pay { PhonePe.startCheckoutPage(it, token, "OMO2412170001", 7) }
        assertEquals("https://page.valdano.com/checkout?orderId=OMO2412170001", shadowOf(checkout.webView).lastLoadedUrl)
        // The checkout page gets a JavaScript object named PayPageContext; its app result holds
        // the wallet's mapping id and its flow id is the one passed to init.
        val context = shadowOf(checkout.webView).getJavascriptInterface("PayPageContext") as WebResultHolder
        assertEquals("user-7", JSONObject(context.appResult).getString("mappingId"))
        assertEquals("flow-1", context.flowId)
    }

    @Test
    fun everyEndSetsItsErrorResult() {
        // Reduces each end to result code, error code and error detail, so one list comparison
        // checks all three.
        fun B2bPgActivity.error() = result().let { listOf(it.first, it.second!!.getString("key_error_code"), it.second!!.getString("key_error_result")) }
        // An uninstalled package cancels the flow and carries no detail.
        val noApp = listOf(Activity.RESULT_CANCELED, "ERROR_APP_NOT_FOUND_WITH_GIVEN_PACKAGE_NAME", null)
        assertEquals(noApp, startV2(UpiIntentPaymentMode("com.nobody")).error())
        // An empty target package gives the same null-package error as a missing one.
        val blank = pay { it.startActivityForResult(PhonePe.getImplicitIntent(it, v1Request("UPI_INTENT"), ""), 1) }
        assertEquals(listOf(Activity.RESULT_CANCELED, "ERROR_TARGET_APP_PACKAGE_NAME_IS_NULL", null), blank.error())
        // A checksum made with the wrong salt is refused by the server, and its error body is
        // passed on as the detail JSON.
        val badSum = pay { it.startActivityForResult(PhonePe.getImplicitIntent(it, v1Request("PAY_PAGE", "WRONG"), null), 1) }.error()
        assertEquals("ERROR_B2B_API_RETURNED_ERROR", badSum[1])
        assertEquals("INVALID_CHECKSUM", JSONObject(badSum[2] as String).getString("code"))
        // An unknown token gets the server's message back in the detail.
        val badToken = pay { PhonePe.startTransaction(it, TransactionRequest("O", "nope", NetBankingPaymentMode("HDFC")), 7) }.error()
        assertEquals("Invalid token", JSONObject(badToken[2] as String).getString("message"))
        // a restored answer is followed again without a new call: an untrusted page is refused
        val restored = Intent(app, B2bPgActivity::class.java).putExtra("KEY_B2B_PG_FLOW", "V2")
            .putExtra("data_factory", ServiceLocator.container()).putExtra("B2B_PG_Response", """{"redirectUrl":"https://evil.example/pay"}""")
            .putExtra("request", B2bPgV2RequestInternal(token, "{}", "NET_BANKING", emptyMap()))
        // The redirect URL is checked against the trusted host even when it comes from saved
        // extras, and the refused URL becomes the detail.
        assertEquals(listOf(Activity.RESULT_CANCELED, "ERROR_UNSUPPORTED_WEB_VIEW_URL_ERROR", "https://evil.example/pay"), screen(restored).error())
        // An Intent without a flow type leaves the screen with no view model to run.
        val noFlow = Intent(app, B2bPgActivity::class.java).putExtra("data_factory", ServiceLocator.container())
        assertEquals(listOf(Activity.RESULT_CANCELED, "ERROR_SDK_INTERNAL_ERROR_NO_PG_VM", null), screen(noFlow).error())
    }

    @Test
    fun thePageCallsReachTheScreenAndTheirAnswersRunInThePage() {
        // Installed so that the page's app-intent call below has an app to open.
        installUpiApp("com.upi.app")
        val screen = startV2(NetBankingPaymentMode("HDFC"))
        val web = shadowOf(screen.webView)
        val sdk = web.getJavascriptInterface("NativeSDK") as BridgeHandler
        // The first argument is echoed back to the page and the last names the page function that
        // receives the answer, as the later script checks show.
        sdk.invokeAppIntent("u-1", "upi://pay?pa=x@y&am=1.00", "com.upi.app", "onApp")
        await { shadowOf(screen).peekNextStartedActivityForResult() != null }
        val upi = shadowOf(screen).nextStartedActivityForResult.intent
        // The launch is reported to the page at once, before the opened app returns.
        assertTrue(web.lastEvaluatedJavascript.startsWith("javascript:onApp("))
        assertTrue(web.lastEvaluatedJavascript.contains("APP_INTENT_LAUNCH_SUCCESS"))
        // A null result Intent still produces a RESULT_OK answer addressed to callback u-1.
        shadowOf(screen).receiveResult(upi, Activity.RESULT_OK, null)
        await { web.lastEvaluatedJavascript.contains("RESULT_OK") }
        assertTrue(web.lastEvaluatedJavascript.contains("'u-1'"))
        // The one-click check goes through the wallet bridge; its answer names the oneClickPayment
        // method and is passed to onOcp.
        sdk.requestWithCallback("u-2", "sub-1", 100L, "onOcp")
        await { web.lastEvaluatedJavascript.contains("oneClickPayment") }
        assertTrue(web.lastEvaluatedJavascript.startsWith("javascript:onOcp("))
        // Reaches onOtpResend by reflection on the object registered under that name; afterwards
        // the shared WebState result reads SUCCESS.
        web.getJavascriptInterface("EazyOTPBridgeHandler").javaClass.getMethod("onOtpResend", String::class.java)
            .invoke(web.getJavascriptInterface("EazyOTPBridgeHandler"), "undefined")
        assertEquals("SUCCESS", WebState.viewResult)
        // A status sent from the page ends the flow; USER_CANCEL maps to RESULT_CANCELED, with the
        // JSON passed through as the result.
        sdk.handleWebViewResult("""{"statusCode":"USER_CANCEL"}""")
        await { screen.isFinishing }
        assertEquals(Activity.RESULT_CANCELED to """{"statusCode":"USER_CANCEL"}""", screen.result().let { it.first to it.second!!.getString("key_txn_result") })
    }

    @Test
    fun backAsksToConfirm() {
        val screen = startV2(NetBankingPaymentMode("HDFC"))
        // Back opens a confirmation dialog: the negative button keeps the screen open, the
        // positive one finishes it.
        screen.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling lets the click's posted work run before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)
        screen.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun answersMapToTheirNextStep() {
        // Both view models share one factory; only the V2 one needs the parcelled request in its
        // bundle.
        val factory = ServiceLocator.container()
        val bundle = Bundle().apply { putString("openIntentWithApp", "com.upi.app"); putParcelable("request", B2bPgV2RequestInternal(token, "{}", "UPI_INTENT", emptyMap())) }
        val v1 = B2bPgViewModel(factory, Bundle().apply { putString("openIntentWithApp", "com.upi.app") })
        // Wraps an instrument answer in a successful V1 envelope.
        fun v1(instrument: String) = v1.parseResult("""{"success":true,"data":{"instrumentResponse":$instrument}}""")
        // Collect leaves nothing to open, so it maps to the default response.
        assertEquals(PaymentResponse.DefaultResponse, v1("""{"type":"UPI_COLLECT"}"""))
        // An intent answer is paired with the package given as openIntentWithApp.
        assertEquals(PaymentResponse.IntentResponse("upi://pay", "com.upi.app"), v1("""{"type":"UPI_INTENT","intentUrl":"upi://pay"}"""))
        assertEquals("https://a.valdano.com", (v1("""{"type":"PAY_PAGE","redirectInfo":{"url":"https://a.valdano.com"}}""") as PaymentResponse.WebUrlResponse).webUrl)
        // A false success flag, a missing data field and unparsable text each become ParseFailure
        // carrying the raw text.
        for (bad in listOf("""{"success":false,"data":{"instrumentResponse":{"type":"UPI_COLLECT"}}}""", """{"success":true}""", "not json")) {
            assertEquals(PaymentResponse.ParseFailure(bad), v1.parseResult(bad))
        }
        val v2 = PgV2ViewModel(factory, bundle)
        // A lowercase collect mode type wins even when an intent URL is also present.
        assertEquals(PaymentResponse.DefaultResponse, v2.parseResult("""{"paymentModeType":"upi_collect","intentUrl":"upi://pay"}"""))
        // When both are present, the intent URL is chosen over the redirect.
        assertEquals(PaymentResponse.IntentResponse("upi://pay", "com.upi.app"), v2.parseResult("""{"intentUrl":"upi://pay","redirectUrl":"https://a.valdano.com"}"""))
        // A blank intent URL counts as absent, so the redirect page is used.
        assertEquals("https://a.valdano.com", (v2.parseResult("""{"intentUrl":" ","redirectUrl":"https://a.valdano.com"}""") as PaymentResponse.WebUrlResponse).webUrl)
        // An answer with neither URL gives ParseFailure with the raw text.
        assertEquals(PaymentResponse.ParseFailure("{}"), v2.parseResult("{}"))
    }

    @Test
    fun onlyHttpsPagesOfTheSdkHostAreTrusted() {
        // Only https URLs on the SDK's page host pass.
        assertTrue(isTrustedWebUrl("https://page.valdano.com/checkout?orderId=1"))
        // Refused cases: null, empty, plain http, the bare parent domain, look-alike hosts that
        // extend or prefix the name, and a trusted page whose query holds a javascript: scheme in
        // mixed case.
        for (url in listOf(null, "", "http://page.valdano.com/", "https://valdano.com/", "https://valdano.com.evil.io/",
                "https://evilvaldano.com/", "https://page.valdano.com/?next=JavaScript:alert(1)")) {
            assertFalse(url, isTrustedWebUrl(url))
        }
    }

    @Test
    fun onlyAllowedMerchantHeadersGoOntoThePayCall() {
        val seen = mutableListOf<Pair<String, String?>>()
        // Port 0 lets the system pick a free port, which is read back below to form the API base
        // URL.
        val capture = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // Records the path with the merchant-site header, then the Authorization and X-OTHER
            // headers, and answers with an empty JSON object.
            createContext("/apis/pg/") { ex ->
                seen += ex.requestURI.path to ex.requestHeaders.getFirst("X-MERCHANT-SITE")
                seen += "auth" to ex.requestHeaders.getFirst("Authorization")
                seen += "other" to ex.requestHeaders.getFirst("X-OTHER")
                // The length 2 matches the two bytes written.
                ex.sendResponseHeaders(200, 2); ex.responseBody.use { it.write("{}".toByteArray()) }
            }
            start()
        }
        // Points the pay call at the capturing server through this property.
        System.setProperty("valdano.api.url", "http://127.0.0.1:${capture.address.port}")
        try {
            val call = object : PgPaymentCall {
                override val objectFactory = ServiceLocator.container()
                override val request = B2bPgV2RequestInternal(token, "{}", "PAY_PAGE", mapOf("X-MERCHANT-SITE" to "shop.example", "X-OTHER" to "x"))
            }
            // The call runs off the main thread while await keeps draining the main looper; the
            // finished result is then read.
            val reply = CoroutineScope(Dispatchers.IO).async { pgPaymentApiCall(call) }
            await { reply.isCompleted }
            // An empty JSON reply counts as success.
            assertTrue(runBlocking { reply.await() }.success)
        } finally {
            capture.stop(0)
        }
        // The listed merchant header arrives, the order token is sent as a Bearer token, and
        // X-OTHER never reaches the server.
        assertEquals(listOf("/apis/pg/checkout/v2/sdk/pay" to "shop.example", "auth" to "Bearer $token", "other" to null), seen)
    }

    @Test
    fun bridgeAnswersAreEscapedForTheScript() {
        val screen = startV2(NetBankingPaymentMode("HDFC"))
        // The arguments hold a single quote, double quotes, a backslash, a null, angle brackets, a
        // newline, a percent sign and U+2028, each of which could end or break the string literal
        // in the script.
        screen.onBridgeCallBack("cb", "it's \"x\"\\", null, "<u>", "a\nb%\u2028")
        shadowOf(Looper.getMainLooper()).idle()
        val model = ViewModelProvider(screen)[ResultViewModel::class.java]
        assertEquals(PaymentResult.Script("javascript:cb('it\\u0027s \\u0022x\\u0022\\u005c'  , 'null' , '\\u003cu\\u003e' , 'a\\u000ab\\u0025\\u2028')"),
            model.resultLiveData.value)
    }
}
