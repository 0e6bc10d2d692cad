package pelravik;

/**
 * A success is reported with the response body, a failure with its message and status code.
 */
public interface ResponseListener {
  void onFailure(String message, int statusCode);
  void onSuccess(String body);
}
