/*
 * Serializable holder for the result of a web flow. It offers getters marked with
 * @JavascriptInterface, so page scripts can read these values when the object is registered on a
 * WebView.
 */
package app.webbridge;

import android.webkit.JavascriptInterface;

import java.io.Serializable;

public final class WebResultHolder implements Serializable {
    /**
     * Constant "2", returned to scripts by getVersion.
     */
    public final String version = "2";
    public String flowId = "";
    /**
     * sdkContext and appResult stay null until set, while flowId starts empty.
     */
    public String sdkContext;
    public String appResult;

    @JavascriptInterface
    public final String getVersion() {
        return version;
    }

    @JavascriptInterface
    public final String getFlowId() {
        return flowId;
    }

    @JavascriptInterface
    public final String getSdkContext() {
        return sdkContext;
    }

    @JavascriptInterface
    public final String getAppResult() {
        return appResult;
    }
}
