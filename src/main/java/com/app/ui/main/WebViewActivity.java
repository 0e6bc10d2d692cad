package com.app.ui.main;

import android.webkit.WebView;

import com.app.appbase.AppBaseActivity;
import com.breleven.R;

/**
 * Shows the web page whose URL is under "DATA", with the title under "DATA2".
 */
public class WebViewActivity extends AppBaseActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        setTitle(getIntent().getStringExtra("DATA2"));
        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("DATA"));
    }
}
