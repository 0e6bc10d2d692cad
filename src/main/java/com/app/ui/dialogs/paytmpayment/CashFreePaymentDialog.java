package com.app.ui.dialogs.paytmpayment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import com.app.model.webresponsemodel.CashFreeResponseModel;

/**
 * Shows a payment link in a web view; when the page goes to the callback URL, its query
 * (success, message, as in the app's replies) is the payment's result, reported to the listener.
 */
public class CashFreePaymentDialog extends DialogFragment {

    public interface PaymentSuccessListener {
        void onPaymentSuccess(CashFreeResponseModel cashFreeResponseModel);
    }

    private PaymentSuccessListener paymentSuccessListener;
    private String paymentLink, callbackUrl, promoCode;

    public void setPaymentSuccessListener(PaymentSuccessListener paymentSuccessListener) {
        this.paymentSuccessListener = paymentSuccessListener;
    }

    public void setUrl(String paymentLink, String callbackUrl) {
        this.paymentLink = paymentLink;
        this.callbackUrl = callbackUrl;
    }

    /** The promo code applied to this payment, sent with the link as "pcode". */
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (callbackUrl == null || !url.startsWith(callbackUrl)) return false;
                Uri uri = Uri.parse(url);
                CashFreeResponseModel result = new CashFreeResponseModel();
                result.setSuccess(uri.getQueryParameter("success"));
                result.setMessage(uri.getQueryParameter("message"));
                if (paymentSuccessListener != null) paymentSuccessListener.onPaymentSuccess(result);
                return true;
            }
        });
        webView.loadUrl(Uri.parse(paymentLink).buildUpon().appendQueryParameter("pcode", promoCode).build().toString());
        return webView;
    }
}
