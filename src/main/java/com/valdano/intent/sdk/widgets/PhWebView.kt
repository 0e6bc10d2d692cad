package com.valdano.intent.sdk.widgets

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The payment page's WebView: its scripts call the SDK's JavaScript interfaces, so JavaScript is on. */
class PhWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    init {
        settings.javaScriptEnabled = true
    }
}
