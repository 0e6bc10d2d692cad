/*
 * SDK operations: init, payment variants, UPI and mandate checks, user validation, app listing and
 * saved instruments.
 */
package app.sdk;

public enum SdkOperation {
    INIT,
    PG_PAY,
    PG_PAY_DIRECT,
    PG_PAY_V2,
    PG_PAY_V2_SIMPLE,
    IS_UPI_ACCOUNT_REGISTERED,
    IS_MANDATE_SUPPORTED,
    CHECK_AVAILABILITY,
    VALIDATE_USER,
    GET_UPI_APPS,
    SDK_PHONEPE_USER_ACCOUNT_INIT,
    SDK_GET_SAVED_INSTRUMENTS,
    LINK_SAVED_INSTRUMENTS_STARTED
}
