/*
 * Robolectric tests that run the payment SDK's core against a StubServer started for each test.
 * They cover init, config sync and its validity window, queuing and batch upload of tracked
 * events, an HTTP reply cut short in its body, and the wallet bridge. setUp clears ObjectFactory's
 * stored keys and object cache and installs a fresh ObjectFactory in ServiceLocator. Each test
 * therefore starts with no primer token, app id or environment, and with the merchant id found in
 * the server's state. The wallet app is an in-process binder that records each call and can be
 * held on a latch. Background work is awaited by polling while the main looper is idled, so
 * callbacks posted to it still run.
 */
package core

import aidl.MerchantBridge
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import app.bridge.BridgeMethod
import app.bridge.BridgeServiceConnection
import app.config.sync.SdkConfigSync
import app.sdk.BaseObjectFactory
import app.sdk.InstrumentResolver
import com.google.gson.JsonObject
import com.valdano.intent.sdk.api.PhonePe
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import jmjou.EventSyncTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pelravik.ApiCallResult
import pelravik.ApiClientFactory
import server.StubServer
import tortatia.PrimaryPrefs
import tortatia.SecondaryPrefs

@RunWith(RobolectricTestRunner::class)
class PaymentSdkCoreTest {
    private lateinit var server: StubServer
    private val app: Application = RuntimeEnvironment.getApplication()
    private val bridgeIntent = Intent(InstrumentResolver.BRIDGE_ACTION).setPackage(InstrumentResolver.WALLET_PACKAGE)
    /**
     * Each bridge call as method, constraints and caller package joined by single spaces, recorded
     * only after the gate lets the call through.
     */
    private val bridgeCalls = mutableListOf<String>()
    /**
     * Count 0 lets every call through at once; a test that swaps in a latch of count 1 holds the
     * wallet inside sendRequest until it counts down.
     */
    private var bridgeGate = CountDownLatch(0)
    @Volatile private var bridgeEntered = false

    private val walletBridge = object : MerchantBridge.Stub() {
        override fun sendRequest(methodName: String, constraints: String, packageName: String): String {
            bridgeEntered = true
            bridgeGate.await()
            bridgeCalls += "$methodName $constraints $packageName"
            return """{"mappingId":"user-7"}"""
        }
    }

    @Before
    fun setUp() {
        server = StubServer.startAndPointSettings()
        // These keys are set to null so that no primer token, app id or environment left by an
        // earlier test is seen; the cache is cleared so the new ObjectFactory builds fresh
        // instances.
        listOf("KEY_PRIMER_TOKEN", "com.valdano.android.sdk.AppId", "merchantSdkEnv").forEach { ObjectFactory.put(it, null) }
        ObjectFactory.objectCache.instances.clear()
        ServiceLocator.factory = ObjectFactory(app)
        ObjectFactory.put("com.valdano.android.sdk.MerchantId", "YOUR_MERCHANT_ID")
        // Robolectric answers a bindService for bridgeIntent with walletBridge, so the SDK talks
        // to this in-process binder as if it were the wallet app.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            bridgeIntent, ComponentName(InstrumentResolver.WALLET_PACKAGE, "Bridge"), walletBridge)
    }

    @After
    fun tearDown() = server.stop()

    private val factory get() = ServiceLocator.container()
    private val payment: JsonObject get() = server.state.getAsJsonObject("payment")
    private val config get() = factory.get(PrimaryPrefs::class.java).getPrefs()
    /**
     * The raw event queue: events joined by "@%#" in the order they were tracked, and null once a
     * sync has sent them all.
     */
    private val queue get() = factory.get(SecondaryPrefs::class.java).getPrefs().getString("1bca992e", null)

    /**
     * Takes the same lock the tests hold when they edit server.state.
     */
    private fun serverEvents(): List<JsonObject> = synchronized(server.state) { payment.getAsJsonArray("events").map { it.asJsonObject } }

    /**
     * Polls every 10 ms for up to 10 s of real time. It idles the main looper first in each round,
     * so posted callbacks run; a condition that is never met fails the test with "timed out".
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /**
     * Runs the block on the IO dispatcher while the test thread keeps idling the main looper
     * through await, so anything the block posts to the main thread still gets to run while the
     * test waits.
     */
    private fun runOffMain(block: suspend () -> Unit) {
        val job = CoroutineScope(Dispatchers.IO).launch { block() }
        await { job.isCompleted }
    }

    @Test
    fun initStoresSettingsSyncsConfigBindsBridgeAndSendsEvents() {
        assertTrue(PhonePe.init(app, "YOUR_MERCHANT_ID", "flow-1", PhonePeEnvironment.SANDBOX, false, "app-1"))

        assertEquals("flow-1", ObjectFactory.get<String>("flowId"))
        assertEquals(PhonePeEnvironment.SANDBOX, ServiceLocator.environment(ServiceLocator.container()))
        // Waits until init's background config sync has stored a validity of 3_600_000 ms.
        await { config.getLong("sdk_config_valid_for_ms", 0) == 3_600_000L }
        await { serverEvents().any { it["eventName"].asString == "SDK_API_CALLED" } }
        val initEvent = serverEvents().first { it["eventName"].asString == "SDK_API_CALLED" }
        assertEquals("INIT", initEvent["sdkApiName"].asString)
        assertEquals("app-1", initEvent["appId"].asString)
        assertEquals("flow-1", initEvent["sdkContext"].asJsonObject["flowId"].asString)
        // the bridge is bound once, and establishBridge sends nothing
        assertEquals(1, shadowOf(app).boundServiceConnections.size)
        assertTrue(bridgeCalls.isEmpty())
    }

    @Test
    fun configIsKeptWhileValidAndBacksOffByTheLastValidityOnFailure() {
        runOffMain { SdkConfigSync.syncConfig(factory) }
        assertEquals(20, config.getInt("event_batching_batch_size_int", 0))
        assertEquals(3000L, config.getLong("payment_options_api_timeout", 0))
        assertTrue(config.getBoolean("availability_check_enabled", false))

        // while valid no call is made: the server's new value is not fetched
        synchronized(server.state) {
            payment.getAsJsonObject("merchants").getAsJsonObject("YOUR_MERCHANT_ID")
                .getAsJsonObject("sdkStartupConfig").getAsJsonObject("eventBatching").addProperty("batchSize", 7)
        }
        runOffMain { SdkConfigSync.syncConfig(factory) }
        assertEquals(20, config.getInt("event_batching_batch_size_int", 0))

        // once expired it is fetched again
        factory.get(PrimaryPrefs::class.java).putLongPref("sdk_config_valid_till_ms", System.currentTimeMillis() - 1)
        runOffMain { SdkConfigSync.syncConfig(factory) }
        assertEquals(7, config.getInt("event_batching_batch_size_int", 0))

        // a failed fetch moves the expiry by the last validity and reports the failure
        factory.get(PrimaryPrefs::class.java).putLongPref("sdk_config_valid_till_ms", 0)
        ObjectFactory.put("com.valdano.android.sdk.MerchantId", "UNKNOWN_MERCHANT")
        val before = System.currentTimeMillis()
        runOffMain { SdkConfigSync.syncConfig(factory) }
        val validTill = config.getLong("sdk_config_valid_till_ms", 0)
        // The last validity was 3_600_000 ms, so the new expiry must lie between the start and the
        // end of the failed sync, each plus that amount: a sync at time t gives t + 3_600_000.
        assertTrue(validTill >= before + 3_600_000L && validTill <= System.currentTimeMillis() + 3_600_000L)
        assertTrue(queue!!.contains("SDK_SYNC_CONFIG_FAILED"))
    }

    @Test
    fun trackedEventsAreJoinedInTheQueueAndSentWithThePrimerToken() {
        val tracker = factory.get(EventTracker::class.java)
        val first = tracker.createEvent("FIRST").apply { put("n", 1) }
        val second = tracker.createEvent("SECOND")
        tracker.track(first)
        tracker.track(second)
        // The queue is one string, with "@%#" between the JSON of each event, in the order the
        // events were tracked.
        assertEquals(first.toJsonString() + "@%#" + second.toJsonString(), queue)

        // a primer token wins over the app id: the batch request with Authorization
        ObjectFactory.put("KEY_PRIMER_TOKEN", "token-1")
        ObjectFactory.put("com.valdano.android.sdk.AppId", "app-1")
        runOffMain { EventSyncTask() }
        assertEquals(listOf("FIRST", "SECOND"), serverEvents().map { it["eventName"].asString })
        assertTrue(serverEvents().all { it["token"].asString == "token-1" && !it.has("appId") })
        // A successful upload removes the queue entry entirely rather than leaving an empty
        // string.
        assertEquals(null, queue)
    }

    @Test
    fun eventsSignedWithAWrongChecksumStayQueuedForTheNextSync() {
        ObjectFactory.put("com.valdano.android.sdk.AppId", "app-1")
        val tracker = factory.get(EventTracker::class.java)
        tracker.track(tracker.createEvent("KEPT"))
        // The server now checks against a different salt, so the batch's checksum does not match:
        // nothing is recorded and KEPT stays queued.
        synchronized(server.state) { payment.addProperty("sdkSalt", "another salt") }
        runOffMain { EventSyncTask() }
        assertTrue(serverEvents().isEmpty())
        assertTrue(queue!!.contains("KEPT"))

        // With the salt the SDK signs with restored, the next sync sends the kept event ahead of
        // the new one.
        synchronized(server.state) { payment.addProperty("sdkSalt", ObjectFactory.getSalt()) }
        tracker.track(tracker.createEvent("LATER"))
        runOffMain { EventSyncTask() }
        assertEquals(listOf("KEPT", "LATER"), serverEvents().map { it["eventName"].asString })
        assertTrue(serverEvents().all { it["appId"].asString == "app-1" })
    }

    @Test
    fun aCallWithoutAContextIsSentAndAReplyCutOffInItsBodyEndsAsAFailure() {
        // Both contexts are cleared, so fetch has to run without any Context.
        ObjectFactory.appContext = null
        factory.get(BaseObjectFactory::class.java).context = null
        // Port 0 picks a free port, and a backlog of 1 is enough for the single connection. The
        // one-shot thread answers 200 and announces 100 bytes, but sends only 4 before closing, so
        // reading the body fails midway.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { socket ->
            thread { socket.accept().use { it.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\"".toByteArray()) } }
            var result: ApiCallResult? = null
            runOffMain { result = ApiClientFactory.create(factory).fetch("http://127.0.0.1:${socket.localPort}/", null, mutableMapOf(), false) }
            // A body that is cut short ends as code -1 with no success, even though the status
            // line said 200.
            assertEquals(-1, result!!.code)
            assertFalse(result!!.success)
        }
    }

    @Test
    fun bridgeSendsOneMethodAndHandsTheReplyOnce() {
        val replies = mutableListOf<String?>()
        BridgeServiceConnection.send(factory, BridgeMethod.GetUserMappingId(factory)) { replies += it }
        await { replies.isNotEmpty() }
        assertEquals(listOf<String?>("""{"mappingId":"user-7"}"""), replies)
        // single() requires exactly one call. Destructuring takes the first three space-separated
        // parts, so this holds only while the constraints JSON contains no spaces.
        val (method, constraints, caller) = bridgeCalls.single().split(" ")
        assertEquals("getUserMappingId", method)
        assertEquals("YOUR_MERCHANT_ID", JSONObject(constraints).getString("merchantId"))
        assertEquals(app.packageName, caller)
    }

    @Test
    fun bridgeAnswersWithTheFailureWhenTheServiceDiesOrCannotBeBound() {
        // Count 1 holds the wallet inside sendRequest, so the disconnect can arrive in the middle
        // of the call.
        bridgeGate = CountDownLatch(1)
        val replies = mutableListOf<String?>()
        BridgeServiceConnection.send(factory, BridgeMethod.GetUserMappingId(factory)) { replies += it }
        shadowOf(Looper.getMainLooper()).idle()
        val connection = shadowOf(app).boundServiceConnections.single() as BridgeServiceConnection
        // the wallet app is inside the call when the service goes away
        await { bridgeEntered }
        connection.onServiceDisconnected(null)
        bridgeGate.countDown()
        await { bridgeCalls.isNotEmpty() }
        // After the disconnect, the wallet's own reply still comes back. The sleep and the idle
        // give it time to reach the callback, which must then drop it.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf<String?>("""{"result":false,"failureReason":"APP_NOT_RESPONDING"}"""), replies)
        // A reply that arrives after the callback has already been answered is dropped, so replies
        // keeps one entry.
        connection.sendResponse("late")
        assertEquals(1, replies.size)

        // Binding for the bridge action now fails. The failure reply must arrive within send
        // itself, because it is asserted without awaiting.
        shadowOf(app).declareActionUnbindable(InstrumentResolver.BRIDGE_ACTION)
        BridgeServiceConnection.send(factory, BridgeMethod.GetUserMappingId(factory)) { replies += it }
        assertEquals("""{"result":false,"failureReason":"BIND_SERVICE_EXCEPTION"}""", replies.last())
    }
}
