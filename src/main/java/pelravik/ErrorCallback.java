package pelravik;

/**
 * Failure is reported either with a status code or without one.
 */
public interface ErrorCallback {
  void onFailure(String message, int statusCode);
  void onFailure(String message);
}
