package app.sdk

import java.net.URL
import java.util.Locale
import logging.Logger

private const val TAG = "WebViewUtil"

/**
* Returns true if the URL is allowed to be loaded in the SDK web view.
* Allowed: HTTPS only, host must end with ".valdano.com", and must not contain "javascript" (case-insensitive).
*/
fun isTrustedWebUrl(url: String?): Boolean {
    var result = false
    if (!url.isNullOrEmpty()) {
        val lower = url.lowercase(Locale.ROOT)
        if (lower.startsWith("https://")) {
            // The suffix test needs a subdomain, so a bare "valdano.com" host gives false.
            // "javascript" is checked across the whole URL, including path and query.
            val host = URL(url).host
            if (host.endsWith(".valdano.com") && !lower.contains("javascript")) {
                result = true
            }
        }
    }
    Logger.debug(TAG, "$url url validity result : $result")
    return result
}
