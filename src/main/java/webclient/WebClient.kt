/*
 * Forwards WebView page starts and load errors to the callback, turning the request url, error
 * description and page title into plain strings.
 */
package webclient

import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/** Tells the callback each page that starts loading and each load error. */
class WebClient(private val callback: WebClientCallback) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String, favicon: android.graphics.Bitmap?) {
        callback.onUrlChanged(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // A page without a title is reported as an empty string, never null.
        callback.onReceivedError(request.url.toString(), error.description.toString(), view.title ?: "")
    }
}
