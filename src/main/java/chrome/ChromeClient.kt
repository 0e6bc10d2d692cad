/*
 * A WebChromeClient that leaves every callback at the platform default.
 */
package chrome

import android.webkit.WebChromeClient

class ChromeClient : WebChromeClient()
