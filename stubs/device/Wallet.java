/*
 * The wallet-app stand-in (see README.md, "Stand-ins"): the other app on the phone that the payment
 * SDK talks to, played by the device. Its release and simulator builds (com.example.wallet and
 * com.example.wallet.sim, InstrumentResolver's names) are installed through Robolectric's package
 * manager, each with one activity taking the upi, ppe and ppesim links (ACTION_VIEW), so the SDK's
 * UPI and consent-link intents resolve to it (the device lists them with `launched` and answers them
 * with `answer`), and with its bridge service: this binder, answering aidl.MerchantBridge from its
 * state, which the SDK's bindService reaches. The device's `wallet KEY=VALUE` sets the state.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import aidl.MerchantBridge;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import app.sdk.InstrumentResolver;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import server.StubServer;
import org.robolectric.shadows.ShadowPackageManager;

final class Wallet extends MerchantBridge.Stub {

    static final String[] PACKAGES = {InstrumentResolver.WALLET_PACKAGE, InstrumentResolver.WALLET_SIM_PACKAGE};

    final Application app;
    boolean installed;
    /** The signed-in user's mapping id; blank: nobody is signed in. */
    volatile String mappingId = "user-7";
    /** The largest amount (in paise) that the user's one-click payment allows. */
    volatile long oneClickMaxPaise = 100000;

    Wallet(Application app) {
        this.app = app;
        install(true);
    }

    /** Sets one key of the state: installed, mappingId or oneClickMaxPaise. */
    void set(String key, String value) {
        switch (key) {
            case "installed": install(Boolean.parseBoolean(value)); break;
            case "mappingId": mappingId = value.trim(); break;
            case "oneClickMaxPaise": oneClickMaxPaise = Long.parseLong(value); break;
            default: throw new Device.Refused("the wallet has no " + key + " (installed, mappingId, oneClickMaxPaise)");
        }
    }

    /**
     * The user answered the consent link with Status=SUCCESS: the wallet records the consent at the
     * backend, as the real wallet app does with its own server.
     */
    static void consented(StubServer server, Intent link, int code, Intent data) {
        Uri uri = link.getData();
        if (code != Activity.RESULT_OK || uri == null || !"linkinstruments".equals(uri.getHost())
                || !"SUCCESS".equals(data.getStringExtra("Status"))) return;
        synchronized (server.state) {
            JsonObject accounts = server.state.getAsJsonObject("payment").getAsJsonObject("userAccounts");
            String id = uri.getQueryParameter("mappingId");
            if (!accounts.has(id)) accounts.add(id, JsonParser.parseString("{\"instruments\": []}"));
            accounts.getAsJsonObject(id).addProperty("consentGiven", true);
        }
    }

    void install(boolean on) {
        if (on == installed) return;
        installed = on;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String p : PACKAGES) {
            ComponentName pay = new ComponentName(p, p + ".PayActivity");
            if (!on) {
                pm.clearIntentFilterForActivity(pay);
                pm.removePackage(p);
                continue;
            }
            PackageInfo info = new PackageInfo();
            info.packageName = p;
            info.versionName = "1.0";
            pm.installPackage(info);
            pm.addActivityIfNotPresent(pay);
            IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
            links.addCategory(Intent.CATEGORY_DEFAULT);
            for (String scheme : new String[] {"upi", "ppe", "ppesim"}) links.addDataScheme(scheme);
            pm.addIntentFilterForActivity(pay, links);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(InstrumentResolver.BRIDGE_ACTION).setPackage(p), new ComponentName(p, p + ".BridgeService"), this);
        }
        // an app that is not installed cannot be bound: bindService answers false
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        instrumentation.getUnbindableActions().remove(InstrumentResolver.BRIDGE_ACTION);
        if (!on) instrumentation.getUnbindableActions().add(InstrumentResolver.BRIDGE_ACTION);
    }

    /**
     * The bridge: getUserMappingId answers the mapping id; oneClickPayment answers the bits of
     * "response" (2: a user is signed in, 4: and the amount is within the one-click limit), read by
     * BridgeMethod.OneClickPayment.isResponseSuccessful; establishBridge answers that it is there.
     */
    @Override
    public String sendRequest(String methodName, String constraints, String packageName) {
        try {
            JSONObject reply = new JSONObject();
            String user = mappingId;
            switch (methodName) {
                case "establishBridge":
                    return reply.put("result", true).toString();
                case "getUserMappingId":
                    return user.isEmpty() ? reply.put("result", false).toString()
                            : reply.put("result", true).put("mappingId", user).toString();
                case "oneClickPayment": {
                    long amount = new JSONObject(constraints).optLong("requiredAmountInPaise", Long.MAX_VALUE);
                    int bits = user.isEmpty() ? 0 : amount <= oneClickMaxPaise ? 6 : 2;
                    return reply.put("result", true).put("response", String.valueOf(bits)).toString();
                }
                default:
                    return reply.put("result", false).toString();
            }
        } catch (JSONException e) {
            return "{\"result\":false}";
        }
    }
}
