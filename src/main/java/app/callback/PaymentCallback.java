/*
 * Callback that receives either a successful payment result or a failure message.
 */
package app.callback;

public interface PaymentCallback {
    void onSuccess(String flowId, String status, String sdkContext);
    void onFailure(String message);
}
