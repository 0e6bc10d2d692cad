/*
 * Lets the user pick an amount, optionally check a promo code with the server, and start a payment
 * that adds cash. The amount field is filled by typing or by the quick-add buttons, which add to
 * what is already there. Continue builds a PhonePe pay request: a JSON payload that is
 * Base64-encoded and signed with a SHA-256 checksum, then launched as an implicit intent whose
 * result is only logged. Server replies come back through onWebRequestResponse, keyed by request
 * id: a promo reply stores the accepted code in pcode, an order reply opens Razorpay or Cashfree
 * checkout, and a data-detail reply closes the screen with RESULT_OK. pcode and MERCHANT_TID are
 * shared between these steps.
 */
package com.app.ui.main.navmenu.myaccount;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.appbase.AppBaseActivity;
import com.app.model.CreateOrderModel;
import com.app.model.PaymentModel;
import com.app.model.UserModel;
import com.app.model.webrequestmodel.DataOrderRequestModel;
import com.app.model.webresponsemodel.AppBaseResponseModel;
import com.app.model.webresponsemodel.CashFreeResponseModel;
import com.app.model.webresponsemodel.CreateOrderRequestModel;
import com.app.model.webresponsemodel.CreateOrderResponseModel;
import com.app.model.webresponsemodel.PromoCodeResponseModel;
import com.app.ui.dialogs.TransactionDetailDialog;
import com.app.ui.dialogs.paytmpayment.CashFreePaymentDialog;
import com.app.ui.dialogs.paytmpayment.PaytmPaymentDialog;
import com.breleven.R;
import com.google.gson.Gson;
import com.obvavo.retrofitwrapper.WebRequest;
import com.rest.WebRequestConstants;
import com.valdano.intent.sdk.api.B2BPGRequest;
import com.valdano.intent.sdk.api.B2BPGRequestBuilder;
import com.valdano.intent.sdk.api.PhonePe;
import com.valdano.intent.sdk.api.PhonePeInitException;
import com.valdano.intent.sdk.api.models.PhonePeEnvironment;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class AddCashActivity extends AppBaseActivity implements PaymentResultWithDataListener {

    /**
     * Holds the amount as whole rupees; every path that reads it trims it and parses it as a long.
     */
    EditText tv_add_balance;
    TextView tv_100, tv_200, tv_500;
    LinearLayout ll_paytm, ll_rozorpay, ll_cashfree;
    LinearLayout ll_continue;
    TextView tv_continue;

    /**
     * Exactly one of these is set to true at a time by the gateway rows in onClick, and that row
     * is drawn highlighted.
     */
    boolean isPaytm, isRozorPay, isCashfree;

    TextView tv_have_promoCode, tv_apply, tv_error_promoCode;
    EditText et_promoCode;

    RelativeLayout rl_promoCode;
    /**
     * Tracks whether the promo code panel is open, so tv_have_promoCode can toggle it.
     */
    boolean isVisible;
    /**
     * The promo code the server last accepted. It stays empty until a successful promo reply, is
     * cleared when the panel is toggled, and is sent with both the PhonePe callback URL and the
     * Cashfree dialog.
     */
    String pcode = "";

    //PhonePe
    String deeplinkSchema = "PhonePeExampleScheme";
    /**
     * Passed to PhonePe.init together with MERCHANT_ID; the SDK keeps this setup for the intent
     * built in addBalance.
     */
    String appId = "";
    String apiEndPoint = "/pg/v1/pay";
    /**
     * Appended after the Base64 body and the endpoint before hashing, so the checksum changes
     * whenever this value or saltIndex changes.
     */
    String salt = "YOUR_SALT_KEY";
    String saltIndex = "1";
    String MERCHANT_ID = "YOUR_MERCHANT_ID";
    String MERCHANT_USER_ID = "MUID123";
    /**
     * Starts with a fixed value but is replaced by a fresh random UUID on each addBalance call, so
     * every PhonePe request carries its own transaction id.
     */
    String MERCHANT_TID = "BAADDA7-8735-43C2-8078-6F8F055D1165";
    String BASE_URL = "https://api-preprod.valdano.com/";
    String CALLBACK_URL = "https://webhook.site/callback-url";
    String REDIRECT_URL = "https://www.valdano.com";



    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_add_cash;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // Preloads Razorpay checkout resources so a later call to startPayment opens faster.
        Checkout.preload(getApplicationContext());
        tv_add_balance = findViewById(R.id.tv_add_balance);
        tv_100 = findViewById(R.id.tv_100);
        tv_200 = findViewById(R.id.tv_200);
        tv_500 = findViewById(R.id.tv_500);
        ll_paytm = findViewById(R.id.ll_paytm);
        ll_rozorpay = findViewById(R.id.ll_rozorpay);
        ll_continue = findViewById(R.id.ll_continue);
        ll_cashfree = findViewById(R.id.ll_cashfree);
        tv_continue = findViewById(R.id.tv_continue);


        // All three gateway rows start hidden; their click listeners are still attached below, so
        // they respond again if another part of the app shows them.
        updateViewVisibility(ll_rozorpay, View.GONE);
        updateViewVisibility(ll_cashfree, View.GONE);
        updateViewVisibility(ll_paytm, View.GONE);


        tv_have_promoCode = findViewById(R.id.tv_have_promoCode);
        rl_promoCode = findViewById(R.id.rl_promoCode);
        updateViewVisibility(rl_promoCode, View.GONE);

        et_promoCode = findViewById(R.id.et_promoCode);
        tv_apply = findViewById(R.id.tv_apply);
        tv_error_promoCode = findViewById(R.id.tv_error_promoCode);
        updateViewVisibility(tv_error_promoCode, View.GONE);
        tv_100.setOnClickListener(this);
        tv_200.setOnClickListener(this);
        tv_500.setOnClickListener(this);
        ll_paytm.setOnClickListener(this);
        ll_rozorpay.setOnClickListener(this);
        ll_cashfree.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
        tv_have_promoCode.setOnClickListener(this);
        tv_apply.setOnClickListener(this);

        //Default is rozorpay
        isPaytm = false;
        isRozorPay = true;
        isCashfree = false;
        ll_paytm.setBackgroundColor(getResources().getColor(R.color.color_item_bg2));
        // Runs once per screen setup, before any Continue tap, so PhonePe.getImplicitIntent in
        // addBalance works on an initialized SDK.
        PhonePe.init(this,MERCHANT_ID, "", PhonePeEnvironment.RELEASE, true, appId);


    }

    @Override
    public void onClick(View v) {
        // The three gateway cases share one pattern: set one flag true, clear the other two,
        // highlight the tapped row and reset the other two rows to white.
        switch (v.getId()) {
            case R.id.ll_cashfree:
                isCashfree = true;
                isRozorPay = false;
                isPaytm = false;
                ll_cashfree.setBackgroundColor(getResources().getColor(R.color.color_item_bg2));
                ll_rozorpay.setBackgroundColor(getResources().getColor(R.color.color_white));
                ll_paytm.setBackgroundColor(getResources().getColor(R.color.color_white));
                break;
            case R.id.ll_paytm:
                isPaytm = true;
                isRozorPay = false;
                isCashfree = false;
                ll_paytm.setBackgroundColor(getResources().getColor(R.color.color_item_bg2));
                ll_rozorpay.setBackgroundColor(getResources().getColor(R.color.color_white));
                ll_cashfree.setBackgroundColor(getResources().getColor(R.color.color_white));
                break;
            case R.id.ll_rozorpay:
                isPaytm = false;
                isRozorPay = true;
                isCashfree = false;
                ll_rozorpay.setBackgroundColor(getResources().getColor(R.color.color_item_bg2));
                ll_paytm.setBackgroundColor(getResources().getColor(R.color.color_white));
                ll_cashfree.setBackgroundColor(getResources().getColor(R.color.color_white));
                break;
            // Each quick-add button adds to the current amount rather than replacing it. With 75
            // in the field, tv_100 gives 100 and tv_500 then gives 200.
            case R.id.tv_100:
                updateValue(25);
                break;
            case R.id.tv_200:
                updateValue(50);
                break;
            case R.id.tv_500:
                updateValue(100);
                break;
            // The old promo message is hidden first so a stale result never shows while the new
            // check runs.
            case R.id.tv_apply:
                updateViewVisibility(tv_error_promoCode, View.GONE);
                applyPromoCode();
                break;
            case R.id.tv_continue:
                addBalance();
                break;
            // Opening or closing the panel clears the typed code, the error line and pcode. A code
            // accepted earlier is dropped, and the user has to apply it again.
            case R.id.tv_have_promoCode:
                updateViewVisibility(tv_error_promoCode, View.GONE);
                et_promoCode.setText("");
                pcode = "";
                //Toggle the promo code input
                if (!isVisible) {
                    isVisible = true;
                    updateViewVisibility(rl_promoCode, View.VISIBLE);
                } else {
                    isVisible = false;
                    updateViewVisibility(rl_promoCode, View.GONE);
                }
                break;
        }
    }

    /**
     * Checks the amount and the code on the client before calling the server. There is no lower
     * bound here; the minimum of 20 is only enforced in addBalance.
     */
    private void applyPromoCode() {
        String amount = tv_add_balance.getText().toString();
        amount = amount.trim();

        String promoCode = et_promoCode.getText().toString().trim();
        if (amount.isEmpty()) {
            showErrorMsg("Please enter amount.");
            return;
        }


        // The amount is parsed as a long, and anything above WebRequestConstants.MAX_AMOUNT is
        // rejected before any request goes out.
        if (Long.parseLong(amount) > WebRequestConstants.MAX_AMOUNT) {
            showErrorMsg("Amount cannot be greater than 10000");
            return;
        }

        if (promoCode.isEmpty()) {
            showErrorMsg("Please enter promocode.");
            return;
        }


        // With no request helper nothing is sent and the progress bar is never shown.
        if (getWebRequestHelper() == null) return;

        displayProgressBar(false);
        // The reply comes back in onWebRequestResponse under ID_PROMO_CODE, and
        // handlePromoCodeResponse then reads the submitted code from the request's "DATA" extra.
        getWebRequestHelper().getPromoCodeUrl(amount, promoCode, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Only the create-order case leaves the progress bar up; startPayment dismisses it once
        // Razorpay checkout has been opened.
        switch (webRequest.getWebRequestId()) {
            case WebRequestConstants.ID_PROMO_CODE:
                dismissProgressBar();
                handlePromoCodeResponse(webRequest);
                break;
            case WebRequestConstants.ID_CREATE_ORDER:
                handleCreateOrderResponse(webRequest);
                break;
            case WebRequestConstants.ID_DATA_DETAIL:
                dismissProgressBar();
                handleDataDetailResponse(webRequest);
                break;
            case WebRequestConstants.ID_CASHFREE_ORDER:
                dismissProgressBar();
                handleCashfreeResponse(webRequest);
                break;
        }
    }

    /**
     * Nothing happens unless both the response and its data are present, so a failed or empty
     * reply leaves the screen as it was.
     */
    private void handleCashfreeResponse(WebRequest webRequest) {
        CreateOrderResponseModel createOrderResponseModel = webRequest.getResponsePojo(CreateOrderResponseModel.class);
        if ((createOrderResponseModel != null)) {
            CreateOrderModel createOrderModel = createOrderResponseModel.getData();

            if (createOrderModel != null) {
                startCashFreePayment(createOrderModel);
            }
        }
    }

    private void startCashFreePayment(CreateOrderModel createOrderModel) {
        CashFreePaymentDialog cashFreePaymentDialog = new CashFreePaymentDialog();
        // The listener dismisses the dialog first. It then shows the server message only if a user
        // is logged in, and clears the amount only on success.
        cashFreePaymentDialog.setPaymentSuccessListener(new CashFreePaymentDialog.PaymentSuccessListener() {
            @Override
            public void onPaymentSuccess(CashFreeResponseModel cashFreeResponseModel) {
                cashFreePaymentDialog.dismiss();
                if (cashFreeResponseModel != null) {
                    if (getUserModel() == null) return;
                    if (!cashFreeResponseModel.isError()) {
                        showCustomToast(cashFreeResponseModel.getMessage());
                        //This is needed in case the user do it again
                        tv_add_balance.setText("");

                    } else {
                        showCustomToast(cashFreeResponseModel.getMessage());
                    }
                }
            }
        });
        // Hands the dialog the payment link and the callback to load. The accepted promo code goes
        // in too, so the server side of the payment can see it.
        cashFreePaymentDialog.setUrl(createOrderModel.getPaymentLink(),createOrderModel.getCallback());
        cashFreePaymentDialog.setPromoCode(pcode);

        //Pass data and start the payment to cashfree
        cashFreePaymentDialog.show(getFm(), PaytmPaymentDialog.class.getSimpleName());
    }

    private void handleCreateOrderResponse(WebRequest webRequest) {
        // Casts the request model stored under "DATA" back from the request. startPayment takes
        // the amount from it, not from the server's order.
        CreateOrderRequestModel orderRequestModel = (CreateOrderRequestModel) webRequest.getExtraData("DATA");
        CreateOrderResponseModel createOrderResponseModel = webRequest.getResponsePojo(CreateOrderResponseModel.class);
        if ((createOrderResponseModel != null)) {
            CreateOrderModel createOrderModel = createOrderResponseModel.getData();

            if (createOrderModel != null) {
                startPayment(createOrderModel, orderRequestModel);
            }
        }
    }

    /**
     * Runs after onPaymentSuccess has sent the Razorpay ids. If the server reports no error, it
     * returns RESULT_OK with an empty extras bundle to the caller and closes. On an error the
     * screen stays open with no message.
     */
    private void handleDataDetailResponse(WebRequest webRequest) {
        //Navigate back and pass result ok
        AppBaseResponseModel baseResponseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        if ((baseResponseModel != null) && (!baseResponseModel.isError())) {
            Bundle bundle = new Bundle();
            Intent mIntent = new Intent();
            mIntent.putExtras(bundle);
            setResult(RESULT_OK, mIntent);
            supportFinishAfterTransition();
        }
    }

    /**
     * Any non-empty server message is shown in the error line, success or not. The activated state
     * then marks which it was, so the layout can style the two outcomes differently.
     */
    private void handlePromoCodeResponse(WebRequest webRequest) {

        PromoCodeResponseModel responseModel = webRequest.getResponsePojo(PromoCodeResponseModel.class);
        if (responseModel != null) {
            String msg = responseModel.getMessage();
            if (isValidString(msg)) {
                updateViewVisibility(tv_error_promoCode, View.VISIBLE);
                tv_error_promoCode.setText(msg);
            } else {
                updateViewVisibility(tv_error_promoCode, View.GONE);
            }
            if (responseModel.isError()) {
                tv_error_promoCode.setActivated(false);
            } else {
                // pcode takes the code that was sent with the request, not the current text of the
                // field, so later edits to the field don't change it.
                pcode = (String) webRequest.getExtraData("DATA");
                tv_error_promoCode.setActivated(true);
            }
        }
    }

    /**
     * An empty field counts as 0, so tapping tv_200 on an empty field gives 50. A non-empty value
     * is parsed as a long before the increment is added.
     */
    private void updateValue(int addedAmount) {
        long amount = 0;
        String val = tv_add_balance.getText().toString().trim();
        if (isValidString(val)) {
            amount = amount + Long.parseLong(val);
            tv_add_balance.setText(String.valueOf(amount + addedAmount));
        } else {
            tv_add_balance.setText(String.valueOf(amount + addedAmount));

        }


    }

    /**
     * Bounds are checked in order: empty, below 20, then above MAX_AMOUNT. Only an amount in that
     * range reaches the PhonePe request.
     */
    private void addBalance() {

        String amount = tv_add_balance.getText().toString();
        amount = amount.trim();
        if (amount.isEmpty()) {
            showErrorMsg("Please enter amount.");
            return;
        }
        long amt = Long.parseLong(amount);

        if (amt < 20) {
            showErrorMsg("Amount cannot be less than 20");
            return;
        }


        Log.e("phone","222");

        if (amt > WebRequestConstants.MAX_AMOUNT) {
            showErrorMsg("Amount cannot be greater than 10000");
            return;
        }

        // The phone number is read from the logged-in user model while the payload is being built.
        UserModel userModel = getUserModel();
        MERCHANT_TID = UUID.randomUUID().toString();
        Log.e("PAPAYACODERS", "Transaction Id :::>> " + MERCHANT_TID);
        //1. Create the JSON Payload which is Base64 Encoded
        JSONObject payLoadForAPI = new JSONObject();
        try {
            payLoadForAPI.put("merchantTransactionId", MERCHANT_TID);
            payLoadForAPI.put("merchantId", MERCHANT_ID);
            payLoadForAPI.put("merchantUserId", MERCHANT_USER_ID);
            // PhonePe takes the amount in paise, so 250 rupees is sent as 25000.
            payLoadForAPI.put("amount", (100*amt));
            payLoadForAPI.put("mobileNumber", userModel.getPhone());
            // With a promo code applied, it is added to the callback URL as a pcode query
            // parameter. With none, the plain callback URL is sent.
            payLoadForAPI.put("callbackUrl", pcode.isEmpty() ? CALLBACK_URL : Uri.parse(CALLBACK_URL).buildUpon().appendQueryParameter("pcode", pcode).build().toString());
            payLoadForAPI.put("redirectUrl",REDIRECT_URL);
            JSONObject paymentInstrument = new JSONObject();
            paymentInstrument.put("type", "UPI_INTENT");
            payLoadForAPI.put("paymentInstrument", paymentInstrument);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line. The same string is hashed for the checksum
        // and set as the request data, so both must come from the same bytes.
        String base64Body = Base64.encodeToString(payLoadForAPI.toString().getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        //2. Create the checksum using the API ENDPOINT and the SALT
        String checksum = sha256(base64Body + apiEndPoint + salt) + "###" + saltIndex;
        Log.e("PAPAYACODERS", "onCreate: " + base64Body);
        Log.e("PAPAYACODERS", "onCreate: " + checksum);
        //3. Create the B2BPGRequest
        B2BPGRequest b2BPGRequest = new B2BPGRequestBuilder()
                .setData(base64Body)
                .setChecksum(checksum)
                .setUrl(apiEndPoint)
                .build();
        //4. Open the PhonePe App from our Application with the request body created in step 3
        try {
            Log.e("PAPAYACODERS", "onCreate: sssssss");
            // The empty third argument is passed through as given. A PhonePeInitException is shown
            // to the user as an error message and no app is launched.
            Intent intent = PhonePe.getImplicitIntent(this, b2BPGRequest, "");
            startActivityForResult(intent, 1);
        } catch (PhonePeInitException e) {
            showErrorMsg(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Once the payment transaction is complete, Phone App will send back the control to
        // our app and in onActivityResult the result is logged
        if (requestCode == 1) {
            Log.e("PAPAYACODERS", "onActivityResult: " + resultCode);
            if (data != null) {
                Log.e("PAPAYACODERS", "onActivityResult: " + data.getData());
            }
        }
    }

    /**
     * Serializes the payment model to JSON under "DATA" for the dialog. Pressing the positive
     * button both dismisses the dialog and closes this activity.
     */
    private void addTransactionDetailDialog(PaymentModel paymentModel) {
        Bundle mBundle = new Bundle();
        mBundle.putString("message", "Transaction Detail");
        mBundle.putString("pos_btn", "OK");
        mBundle.putString("DATA", new Gson().toJson(paymentModel));
        TransactionDetailDialog dialog = TransactionDetailDialog.getInstance(mBundle);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        dialog.dismiss();
                        supportFinishAfterTransition();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        dialog.show(getFm(), TransactionDetailDialog.class.getSimpleName());
    }

    /**
     * Razorpay checkout needs the current activity to launch its own screen. The result comes back
     * through onPaymentSuccess or onPaymentError on this class.
     */
    public void startPayment(CreateOrderModel orderModel, CreateOrderRequestModel orderRequestModel) {
        /*
          You need to pass current activity in order to let Razorpay create CheckoutActivity
         */
        final Activity activity = this;

        final Checkout co = new Checkout();

        try {
            // The request amount is in whole rupees and Razorpay expects paise. For example, "150"
            // becomes 15000. A non-numeric amount throws here and is shown as an error.
            int amountInPaise = Integer.valueOf(orderRequestModel.amount) * 100;
            co.setImage(R.mipmap.ic_launcher);

            JSONObject options = new JSONObject();
            options.put("name", getResources().getString(R.string.app_name));
            options.put("currency", "INR");
            options.put("amount", amountInPaise);
            // Ties the checkout to the order the server created, so the payment id and signature
            // returned later can be checked against this order.
            options.put("order_id", orderModel.getRorderid());

            JSONObject preFill = new JSONObject();
            preFill.put("email", orderModel.getEmail());
            preFill.put("contact", orderModel.getPhone());

            options.put("prefill", preFill);

            co.open(activity, options);
            // The progress bar is dismissed only after checkout opens; if open or the options
            // throw, the catch below shows the message instead.
            dismissProgressBar();

        } catch (Exception e) {
            showErrorMsg(e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID, PaymentData paymentData) {

        try {
            String paymentId = paymentData.getPaymentId();
            String signature = paymentData.getSignature();
            String orderId = paymentData.getOrderId();
            printLog("12121 ", "\n paymentId    " + paymentId +
                    "\n signature    " + signature +
                    "\n orderId    " + orderId);

            // Clears Razorpay's saved user data before the result is sent to the server, matching
            // the clear done in onPaymentError.
            Checkout.clearUserData(this);
            // Sends the payment id, signature and order id to the server. The ID_DATA_DETAIL reply
            // then finishes the screen through handleDataDetailResponse.
            DataOrderRequestModel orderRequestModel = new DataOrderRequestModel();
            orderRequestModel.razorpay_payment_id = paymentData.getPaymentId();
            orderRequestModel.razorpay_signature = paymentData.getSignature();
            orderRequestModel.razorpay_order_id = paymentData.getOrderId();
            displayProgressBar(false);
            getWebRequestHelper().getDataDetail(orderRequestModel, this);


        } catch (Exception e) {
            // Any failure here, including a missing request helper, is only logged, so the user
            // sees no message and the screen stays open.
            printLog("121212", "Exception in onPaymentSuccess  " + e.getMessage());
        }
    }

    /**
     * Wrap your code in try catch, as shown, to ensure that this method runs correctly
     */
    @SuppressWarnings("unused")
    @Override
    public void onPaymentError(int code, String response, PaymentData paymentData) {
        // A failed or cancelled payment is only logged and Razorpay's saved user data is cleared;
        // the amount and promo state stay as they were, so the user can try again.
        printLog("121212", "Exception in onPaymentSuccess  code" + code + " response  " + response);
        try {
            Checkout.clearUserData(this);
        } catch (Exception e) {

        }
    }


    /**
     * Returns the digest as lowercase hex, two characters per byte, 64 characters in all.
     */
    private String sha256(String text) {
        try {
            byte[] bytes = text.getBytes("UTF-8");
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(bytes);
            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff turns a signed byte into 0 to 255, so -1 gives "ff" rather
                // than a long negative hex value.
                String hex = Integer.toHexString(0xff & b);
                // Single-digit values are padded, so byte 0x0a becomes "0a" and every byte takes
                // exactly two characters.
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception ex) {
            // A missing UTF-8 charset or SHA-256 algorithm is rethrown unchecked, so addBalance
            // cannot go on and send a request without a checksum.
            throw new RuntimeException(ex);
        }
    }

}
