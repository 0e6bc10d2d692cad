/*
 * Tests a saved-instruments and consent-link component with Robolectric through a merchant screen
 * that implements the provider callbacks, creates the component in onCreate and forwards saved and
 * restored state to it. Each callback appends a line to a shared list, and await idles the main
 * looper until enough lines arrive, so callbacks clears the list, runs one call and returns what
 * followed. A bound bridge stub answers the wallet app's mapping id and one-click requests and
 * records each one, while the stub server holds account state that grantConsent and the tests
 * change. Each test installs fake wallet packages as needed, initialises the SDK in a chosen
 * environment and then builds the screen.
 */
package com.valdano.intent.sdk.api.ppeInstruments

import aidl.MerchantBridge
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.sdk.InstrumentResolver
import com.google.gson.JsonObject
import com.valdano.intent.sdk.api.PhonePe
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import com.valdano.intent.sdk.api.models.transaction.selectedInstrument.SelectedInstrument
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider
import com.valdano.intent.sdk.api.ppeInstruments.helpers.PhonePeInstrumentHelper
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason
import core.ObjectFactory
import core.ServiceLocator
import java.lang.ref.WeakReference
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import server.StubServer
import tortatia.PrimaryPrefs

@RunWith(RobolectricTestRunner::class)
class PhonePeUserAccountTest {

    /** The merchant's screen. */
    class MerchantActivity : AppCompatActivity(), PhonePeUserAccountProvider {
        /**
         * Set in onCreate, so it is valid only after the controller's setup; recreate builds a new
         * one that gets its state back through onRestoreInstanceState.
         */
        lateinit var account: PhonePeUserAccount

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            account = PhonePeUserAccount(this, WeakReference(this))
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            // Forwarding saved state lets a link launched before recreation still count as pending
            // afterwards, as the recreation test checks.
            account.onSaveInstanceState(outState)
        }

        override fun onRestoreInstanceState(savedInstanceState: Bundle) {
            super.onRestoreInstanceState(savedInstanceState)
            account.onRestoreInstanceState(savedInstanceState)
        }

        override fun onInstrumentsReady(code: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?) {
            // Records the result code followed by any additional info, such as the URL of a
            // duplicate launch; received keeps the last instrument list, which may be null.
            calls += "ready $code" + (additionalInfo?.let { " $it" } ?: "")
            received = instruments
        }

        override fun showLinkButton() { calls += "show" }
        override fun hideLinkButton(hideReason: LinkButtonHideReason) { calls += "hide $hideReason" }
        override fun onConsentGiven() { calls += "given" }
        override fun onConsentNotGiven() { calls += "notGiven" }
    }

    companion object {
        /**
         * Kept in the companion because the nested activity class cannot reach the test instance;
         * cleared in setUp and by every callbacks call.
         */
        val calls = mutableListOf<String>()
        var received: List<Instrument>? = null
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<MerchantActivity>
    private val bridgeCalls = mutableListOf<String>()
    /**
     * The bridge's reply for any method other than getUserMappingId, wrapped in a response field;
     * tests change it before calling.
     */
    private var ocpResponse = "6"
    /**
     * The bridge's mapping id reply; setting it to null makes the bridge return no id.
     */
    private var mappingReply: String? = """{"mappingId":"user-7"}"""
    /**
     * The consent URL the sandbox flow launches; its scheme matches the filter that installWallet
     * gives any package other than the main wallet.
     */
    private val simUrl = "ppesim://linkinstruments?mappingId=sim-user-mapping-id"

    /**
     * Served when the app binds with the bridge action to the wallet package; each request is
     * recorded as its method name, a space and its constraints.
     */
    private val walletBridge = object : MerchantBridge.Stub() {
        override fun sendRequest(methodName: String, constraints: String, packageName: String): String? {
            bridgeCalls += "$methodName $constraints"
            return if (methodName == "getUserMappingId") mappingReply else """{"response":"$ocpResponse"}"""
        }
    }

    @Before
    fun setUp() {
        server = StubServer.startAndPointSettings()
        calls.clear()
        // Registers the stub as the service bound for the bridge intent, so binding reaches
        // walletBridge with no wallet app running.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(InstrumentResolver.BRIDGE_ACTION).setPackage(InstrumentResolver.WALLET_PACKAGE),
            ComponentName(InstrumentResolver.WALLET_PACKAGE, "Bridge"), walletBridge)
    }

    @After
    fun tearDown() {
        // ends the screen's fetches so that none reaches the next test
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Runs whatever is already posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle()
        server.stop()
    }

    /**
     * Mapping ids key the user accounts in the server's state; user-7 is the one the default
     * bridge reply names.
     */
    private val accounts: JsonObject get() = server.state.getAsJsonObject("payment").getAsJsonObject("userAccounts")
    private val prefs get() = ServiceLocator.container().get(PrimaryPrefs::class.java).getPrefs()
    private val activity get() = controller.get()

    /**
     * Installs a package. With linkActivity it also adds an activity whose filter takes the
     * linkinstruments host, on the ppe scheme for the main wallet and ppesim for any other
     * package, so a link intent can resolve to it.
     */
    private fun installWallet(pkg: String, linkActivity: Boolean = true) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg })
        if (!linkActivity) return
        val component = ComponentName(pkg, "$pkg.LinkActivity")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter().apply {
            addDataScheme(if (pkg == InstrumentResolver.WALLET_PACKAGE) "ppe" else "ppesim")
            addDataAuthority("linkinstruments", null)
        })
    }

    /** PhonePe.init as the merchant calls it (its config sync done), then the merchant's screen. */
    private fun start(env: PhonePeEnvironment) {
        // init must return true, and the wait holds until the config sync has stored its timeout
        // preference, which the timeout test later overrides.
        assertTrue(PhonePe.init(app, "YOUR_MERCHANT_ID", "flow-1", env, false, null))
        await { prefs.contains("payment_options_api_timeout") }
        controller = Robolectric.buildActivity(MerchantActivity::class.java).setup()
    }

    /**
     * Polls for up to 10 seconds in 10 ms steps, idling the main looper on each round so posted
     * callbacks run; the timeout message lists the callbacks received.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out, calls: $calls")
    }

    /** Runs one SDK call and gives the merchant callbacks it led to. */
    private fun callbacks(count: Int, call: () -> Unit): List<String> {
        calls.clear()
        call()
        // Waits for at least count callbacks, then snapshots the list; with a count of 0 it
        // returns at once with whatever the call produced synchronously.
        await { calls.size >= count }
        return calls.toList()
    }

    /**
     * The latest activity started for result from the screen; reading it consumes it.
     */
    private fun lastLaunch() = shadowOf(activity).nextStartedActivityForResult

    /** The wallet app's answer to the consent link. */
    private fun answer(request: ShadowActivity.IntentForResult, code: Int, status: String?) =
        activity.activityResultRegistry.dispatchResult(request.requestCode, code, Intent().apply { status?.let { putExtra("Status", it) } })

    /**
     * Copying user-7's account under the new mapping id makes the server hold an account for that
     * id; the state is locked while it changes.
     */
    private fun grantConsent(mappingId: String) = synchronized(server.state) {
        accounts.add(mappingId, accounts.getAsJsonObject("user-7").deepCopy())
    }

    @Test
    fun savedInstrumentsComeWithOneClickPayMadeAvailableThenTheLinkButtonHides() {
        installWallet(InstrumentResolver.WALLET_PACKAGE)
        start(PhonePeEnvironment.RELEASE)
        // With the main wallet installed, the mapping id comes from the bridge, the instruments
        // from the server, and one-click availability from a second bridge call.
        assertEquals(listOf("ready SUCCESS", "hide CONSENT_GRANTED"), callbacks(2) { activity.account.getUserInstruments("token-1") })
        assertEquals(listOf("UPI_ACCOUNT true acc-1234", "ONE_CLICK_PAY true null"), received!!.map { "${it.type} ${it.isAvailable} ${it.accountId}" })
        assertEquals(listOf("getUserMappingId", "oneClickPayment"), bridgeCalls.map { it.substringBefore(' ') })
        // The constraints are the JSON after the first space of the second recorded request.
        val check = JSONObject(bridgeCalls[1].substringAfter(' '))
        assertEquals("sub-7 10000", "${check.getString("subEntityId")} ${check.getLong("requiredAmountInPaise")}")
    }

    @Test
    fun consentLinkOpensTheWalletAppAndItsResultDecidesTheNextStep() {
        installWallet(InstrumentResolver.WALLET_SIM_PACKAGE)
        start(PhonePeEnvironment.SANDBOX)
        // No consent URL exists before instruments are fetched, so linking only hides the button.
        assertEquals(listOf("hide INVALID_CONSENT_URL"), callbacks(1) { activity.account.linkPhonePe() })
        // The sandbox user has no consent yet, so the fetch shows the link button instead of
        // reporting instruments.
        assertEquals(listOf("show"), callbacks(1) { activity.account.getUserInstruments("token-1") })

        activity.account.linkPhonePe()
        val launch = lastLaunch()
        // The launch targets the simulator package with the URL that the fetch stored.
        assertEquals("$simUrl ${InstrumentResolver.WALLET_SIM_PACKAGE}", "${launch.intent.data} ${launch.intent.`package`}")
        // A second link while the first is still pending is refused, with the URL reported.
        assertEquals(listOf("ready DUPLICATE_INTENT_LAUNCH $simUrl"), callbacks(1) { activity.account.linkPhonePe() })

        // Consent is granted on the server before the result arrives, so the fetch that follows
        // finds the account.
        grantConsent("sim-user-mapping-id")
        assertEquals(listOf("given", "ready SUCCESS", "hide CONSENT_GRANTED"),
            callbacks(3) { answer(launch, Activity.RESULT_OK, "SUCCESS") })
        // the simulator asks the wallet app nothing: one-click pay keeps the server's availability
        assertEquals(listOf(true, false), received!!.map { it.isAvailable })
        assertTrue(bridgeCalls.isEmpty())

        activity.account.linkPhonePe()
        // A cancelled result without Status means consent not given, while RESULT_OK with FAILURE
        // hides the button for the consent limit.
        assertEquals(listOf("notGiven"), callbacks(1) { answer(lastLaunch(), Activity.RESULT_CANCELED, null) })
        activity.account.linkPhonePe()
        assertEquals(listOf("hide CONSENT_LIMIT_BREACHED"), callbacks(1) { answer(lastLaunch(), Activity.RESULT_OK, "FAILURE") })
    }

    @Test
    fun urlTokenLaunchedFlagAndFactorySurviveRecreation() {
        installWallet(InstrumentResolver.WALLET_SIM_PACKAGE)
        start(PhonePeEnvironment.SANDBOX)
        callbacks(1) { activity.account.getUserInstruments("token-1") }
        activity.account.linkPhonePe()
        val launch = lastLaunch()

        controller.recreate()
        // After recreation the earlier launch still counts as pending, and its result is still
        // delivered through the new activity's registry.
        assertEquals(listOf("ready DUPLICATE_INTENT_LAUNCH $simUrl"), callbacks(1) { activity.account.linkPhonePe() })
        grantConsent("sim-user-mapping-id")
        assertEquals(listOf("given", "ready SUCCESS", "hide CONSENT_GRANTED"),
            callbacks(3) { answer(launch, Activity.RESULT_OK, "SUCCESS") })
    }

    @Test
    fun helperPicksInstrumentsAndThePaymentMode() {
        val upi = Instrument("UPI_ACCOUNT", "Bank", null, "logo", "acc-1", true, 1)
        val ocp = Instrument("ONE_CLICK_PAY", "One click", null, "logo", null, false, 2)
        // getBankAccountInstrument keeps the UPI_ACCOUNT items as a list, and
        // getOneClickInstrument returns the single ONE_CLICK_PAY item.
        assertEquals(listOf(upi), PhonePeInstrumentHelper.getBankAccountInstrument(listOf(upi, ocp)))
        assertEquals(ocp, PhonePeInstrumentHelper.getOneClickInstrument(listOf(upi, ocp)))
        assertTrue(PhonePeInstrumentHelper.getPaymentMode("ONE_CLICK_PAY", null).selectedInstrument is SelectedInstrument.OneClickPay)
        // A UPI account mode serialises with type PPE_INTENT and the account id as the first
        // constraint's encryptedAccountId.
        val account = PhonePeInstrumentHelper.getPaymentMode("UPI_ACCOUNT", "acc-1").getJsonRepresentation()
        assertEquals("PPE_INTENT acc-1", account.getString("type") + " " +
            account.getJSONArray("instrumentConstraints").getJSONObject(0).getString("encryptedAccountId"))
    }

    @Test
    fun preChecksAnswerInTheirOrderThenTheWalletApp() {
        start(PhonePeEnvironment.RELEASE)
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val activeNetwork = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // Every precondition starts out failing: feature off, no network, no mapping id and no
        // wallet app. Each step below clears one of them, so the asserted codes follow the order
        // of the checks.
        prefs.edit().putBoolean("payment_options_is_enabled", false).commit()
        connectivity.setActiveNetworkInfo(null)
        mappingReply = null
        fun code(token: String = "token-1") = callbacks(1) { activity.account.getUserInstruments(token) }.single()

        // A null app context reads as init not called, and that is reported before the empty
        // token.
        ObjectFactory.appContext = null
        assertEquals("ready SDK_INIT_NOT_CALLED", code(""))
        ObjectFactory.appContext = app
        assertEquals("ready INVALID_TOKEN", code(""))
        assertEquals("ready APP_NOT_INSTALLED", code())
        // Installing without the link activity passes the installed check, and it later fails as
        // an old app once the network is back.
        installWallet(InstrumentResolver.WALLET_PACKAGE, linkActivity = false)
        assertEquals("ready FEATURE_NOT_ENABLED", code())
        prefs.edit().putBoolean("payment_options_is_enabled", true).commit()
        assertEquals("ready NETWORK_UNAVAILABLE", code())
        connectivity.setActiveNetworkInfo(activeNetwork)
        assertEquals("ready OLD_APP", code())
        installWallet(InstrumentResolver.WALLET_PACKAGE)
        // the wallet app answers no mapping id
        assertEquals("ready APP_COMM_FAILED", code())
        // Only the mapping id was requested; with no id, no one-click request follows.
        assertEquals(listOf("getUserMappingId"), bridgeCalls.map { it.substringBefore(' ') })
    }

    @Test
    fun savedInstrumentsCallEndsAtTheConfiguredTimeout() {
        installWallet(InstrumentResolver.WALLET_PACKAGE)
        start(PhonePeEnvironment.RELEASE)
        // A timeout of 0 makes the server call end before any reply.
        ServiceLocator.container().get(PrimaryPrefs::class.java).putLongPref("payment_options_api_timeout", 0)
        assertEquals(listOf("ready API_TIME_OUT"), callbacks(1) { activity.account.getUserInstruments("token-1") })
    }

    @Test
    fun consentUrlMustCarryTheLinkSchemeOfItsMode() {
        installWallet(InstrumentResolver.WALLET_PACKAGE)
        installWallet(InstrumentResolver.WALLET_SIM_PACKAGE)
        start(PhonePeEnvironment.SANDBOX)
        callbacks(1) { activity.account.getUserInstruments("token-1") }
        // State saved after a fetch holds the consent URL, and link overwrites it under the saved
        // key before restoring.
        val state = Bundle().also { activity.account.onSaveInstanceState(it) }
        fun link(env: PhonePeEnvironment, url: String): List<String> {
            // Switches the environment the component reads, so each case pairs a mode with a URL
            // scheme.
            ObjectFactory.put("merchantSdkEnv", env)
            activity.account.onRestoreInstanceState(state.apply { putString("com.valdano.intent.sdk.intentUrl", url) })
            // With a count of 0, a rejected URL reports at once, while an accepted one reports
            // nothing and launches.
            return callbacks(0) { activity.account.linkPhonePe() }
        }
        val releaseUrl = "ppe://linkinstruments?mappingId=user-7"
        assertEquals(listOf("hide INVALID_CONSENT_URL"), link(PhonePeEnvironment.SANDBOX, releaseUrl))
        assertEquals(listOf("hide INVALID_CONSENT_URL"), link(PhonePeEnvironment.RELEASE, simUrl))
        assertEquals(emptyList<String>(), link(PhonePeEnvironment.RELEASE, releaseUrl))
        assertEquals(releaseUrl, lastLaunch().intent.data.toString())
    }

    @Test
    fun oneClickPayStaysUnavailableWhenTheWalletDeclinesOrNoAmountIsToBeChecked() {
        installWallet(InstrumentResolver.WALLET_PACKAGE)
        start(PhonePeEnvironment.RELEASE)
        // With this bridge reply, one-click pay stays unavailable.
        ocpResponse = "3"
        callbacks(2) { activity.account.getUserInstruments("token-1") }
        assertEquals(listOf(true, false), received!!.map { it.isAvailable })

        // An amount of 0 makes the component skip the one-click bridge request, as the recorded
        // requests show.
        synchronized(server.state) { accounts.getAsJsonObject("user-7").getAsJsonObject("oneClickCheck").addProperty("amountToCheck", 0) }
        bridgeCalls.clear()
        assertEquals(listOf("ready SUCCESS", "hide CONSENT_GRANTED"), callbacks(2) { activity.account.getUserInstruments("token-1") })
        assertEquals(listOf("getUserMappingId"), bridgeCalls.map { it.substringBefore(' ') })
    }
}
