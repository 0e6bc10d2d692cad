/*
 * The payment SDK's short example (see README.md): a merchant screen, not in the app's manifest, that
 * the device starts with `start example.MerchantActivity`. Its buttons call the SDK's public API; it
 * prints what comes back: the extras that reach onActivityResult and PhonePeUserAccount's callbacks.
 */
package example;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument;

import java.lang.ref.WeakReference;
import java.util.List;

public class MerchantActivity extends AppCompatActivity implements PhonePeUserAccountProvider {

    private static final int PAY = 7;
    /** The order that the backend stand-in's seed holds for this token. */
    private static final String ORDER_ID = "OMO2412170001", TOKEN = "V2_ORDER_TOKEN";
    private static final String RAW_JSON = "{\"paymentMode\":{\"type\":\"NET_BANKING\",\"bankId\":\"HDFC\"}}";
    private PhonePeUserAccount account;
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
        button(layout, "instruments", "Saved instruments", () -> account.getUserInstruments(text(token)));
        button(layout, "link", "Link wallet", () -> account.linkPhonePe());
        result = new TextView(this);
        result.setTag("result");
        layout.addView(result);
        setContentView(layout);
    }

    private void pay(PaymentMode mode) throws Exception {
        PhonePe.startTransaction(this, new TransactionRequest(text(orderId), text(token), mode), PAY);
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
