/*
 * Maps the numeric error codes 1, 2 and 3 to fixed names; any other code raises a
 * NullPointerException.
 */
package app.bridge;

public final class ErrorMessages {

    public static String describeError(int errorCode) {
        if (errorCode == 1) {
            return "APP_NOT_RESPONDING";
        } else if (errorCode == 2) {
            return "BIND_SERVICE_EXCEPTION";
        } else if (errorCode == 3) {
            return "PACKAGE_SIGNATURE_MISMATCHED";
        } else {
            // Throwing a null reference makes Java raise a NullPointerException here, so callers
            // must pass only codes 1 to 3.
            throw null;
        }
    }
}
