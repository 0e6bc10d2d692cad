/*
 * Payment flow kinds: account, direct, UPI direct and FLASHPE.
 */
package app.sdk;

public enum PaymentFlow {
    ACCOUNT,
    PPE_DIRECT,
    UPI_DIRECT,
    FLASHPE
}
