/*
 * The payment SDK's short example (see README.md): a merchant screen, not in the app's manifest, that
 * the device starts with `start example.MerchantActivity`. Its buttons call the SDK's public API; it
 * prints what comes back: the extras that reach onActivityResult and PhonePeUserAccount's callbacks.
 */
package example;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.sdk.Sha256Hasher;

import com.valdano.intent.sdk.api.B2BPGRequest;
import com.valdano.intent.sdk.api.B2BPGRequestBuilder;
import com.valdano.intent.sdk.api.PhonePe;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.valdano.intent.sdk.api.models.transaction.TransactionRequest;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.NetBankingPaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiCollectDetails;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiCollectPaymentMode;
import com.valdano.intent.sdk.api.models.transaction.paymentMode.UpiIntentPaymentMode;
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;
import com.valdano.intent.sdk.api.ppeInstruments.contract.PhonePeUserAccountProvider;
import com.valdano.intent.sdk.api.ppeInstruments.helpers.PhonePeInstrumentHelper;
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

public class MerchantActivity extends AppCompatActivity implements PhonePeUserAccountProvider {

    private static final int PAY = 7;
    /** The order that the backend stand-in's seed holds for this token. */
    private static final String ORDER_ID = "OMO2412170001", TOKEN = "V2_ORDER_TOKEN";
    /** The seeded merchant's V1 salt and index, and the V1 pay end point that the checksum covers. */
    private static final String SALT = "YOUR_SALT_KEY", SALT_INDEX = "1", V1_END_POINT = "/pg/v1/pay";
    private static final String RAW_JSON = "{\"paymentMode\":{\"type\":\"NET_BANKING\",\"bankId\":\"HDFC\"}}";
    private PhonePeUserAccount account;
    /** The last list that onInstrumentsReady gave. */
    private List<Instrument> instruments;
    private EditText orderId, token, vpa;
    private TextView result;

    /** One step of a button: it may throw what the SDK throws. */
    interface Step {
        void run() throws Exception;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = new PhonePeUserAccount(this, new WeakReference<>(this));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        orderId = field(layout, "order_id", "Order id", ORDER_ID);
        token = field(layout, "token", "Token", TOKEN);
        vpa = field(layout, "vpa", "VPA", "rahul@upi");
        button(layout, "init", "Init", () -> print("init: " + PhonePe.init(this, "YOUR_MERCHANT_ID", "FLOW1", PhonePeEnvironment.RELEASE, true, null)));
        button(layout, "upi_intent", "UPI intent", () -> pay(new UpiIntentPaymentMode("com.example.wallet")));
        button(layout, "collect", "UPI collect", () -> pay(new UpiCollectPaymentMode(new UpiCollectDetails.VPA(vpa.getText().toString()), null)));
        button(layout, "net_banking", "Net banking", () -> pay(new NetBankingPaymentMode("HDFC")));
        button(layout, "raw_json", "Raw JSON", () -> PhonePe.startTransaction(this,
                new com.valdano.intent.sdk.api.models.transaction.primitive.TransactionRequest(text(orderId), text(token), RAW_JSON, null), PAY));
        button(layout, "checkout", "Checkout page", () -> PhonePe.startCheckoutPage(this, text(token), text(orderId), PAY));
        button(layout, "v1", "V1 UPI intent", () -> startActivityForResult(PhonePe.getImplicitIntent(this, v1Request(), "com.example.wallet"), PAY));
        button(layout, "instruments", "Saved instruments", () -> account.getUserInstruments(text(token)));
        button(layout, "link", "Link wallet", () -> account.linkPhonePe());
        button(layout, "pay_saved", "Pay with saved instrument", this::paySaved);
        result = new TextView(this);
        result.setTag("result");
        layout.addView(result);
        setContentView(layout);
    }

    private void pay(PaymentMode mode) throws Exception {
        PhonePe.startTransaction(this, new TransactionRequest(text(orderId), text(token), mode), PAY);
    }

    /** Pays the order with the one-click instrument of the last list when it has one, else its first bank account. */
    private void paySaved() throws Exception {
        if (instruments == null) {
            print("pay_saved: no instruments yet (tap instruments first)");
            return;
        }
        PhonePeInstrumentHelper helper = PhonePeInstrumentHelper.INSTANCE;
        Instrument chosen = helper.isOneClickInstrumentPresent(instruments) ? helper.getOneClickInstrument(instruments)
                : helper.getBankAccountInstrument(instruments).get(0);
        pay(helper.getPaymentMode(chosen.getType(), chosen.getAccountId()));
    }

    /** The V1 request as AddCashActivity builds it: a Base64 payload with a UPI intent, signed with the merchant's salt. */
    private static B2BPGRequest v1Request() throws Exception {
        JSONObject payload = new JSONObject().put("merchantTransactionId", UUID.randomUUID().toString())
                .put("merchantId", "YOUR_MERCHANT_ID").put("merchantUserId", "MUID123").put("amount", 10000)
                .put("paymentInstrument", new JSONObject().put("type", "UPI_INTENT"));
        String data = Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String checksum = HexFormat.of().formatHex(Sha256Hasher.digestUtf8(data + V1_END_POINT + SALT)) + "###" + SALT_INDEX;
        return new B2BPGRequestBuilder().setData(data).setChecksum(checksum).setUrl(V1_END_POINT).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PAY) return;
        StringBuilder extras = new StringBuilder();
        Bundle bundle = data == null ? null : data.getExtras();
        if (bundle != null) for (String key : bundle.keySet()) extras.append(' ').append(key).append('=').append(bundle.get(key));
        print("result " + requestCode + " code " + resultCode + ":" + extras);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        account.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        account.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onInstrumentsReady(com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode code, List<Instrument> instruments, String additionalInfo) {
        this.instruments = instruments;
        StringBuilder list = new StringBuilder();
        if (instruments != null) for (Instrument each : instruments) list.append(' ').append(each.getType()).append(each.isAvailable() ? "" : "(unavailable)");
        print("instruments " + code + ":" + list + (additionalInfo == null ? "" : " " + additionalInfo));
    }

    @Override
    public void showLinkButton() {
        print("show link button");
    }

    @Override
    public void hideLinkButton(com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason hideReason) {
        print("hide link button: " + hideReason);
    }

    @Override
    public void onConsentGiven() {
        print("consent given");
    }

    @Override
    public void onConsentNotGiven() {
        print("consent not given");
    }

    private EditText field(LinearLayout layout, String tag, String hint, String text) {
        EditText field = new EditText(this);
        field.setTag(tag);
        field.setHint(hint);
        field.setText(text);
        layout.addView(field);
        return field;
    }

    private void button(LinearLayout layout, String tag, String text, Step step) {
        Button button = new Button(this);
        button.setTag(tag);
        button.setText(text);
        button.setOnClickListener((View v) -> {
            try {
                step.run();
            } catch (Exception e) {
                print(tag + " failed: " + e);
            }
        });
        layout.addView(button);
    }

    private static String text(EditText field) {
        return field.getText().toString();
    }

    private void print(String line) {
        result.append(line + "\n");
    }
}
