/*
 * Backend stand-in, the payment SDK's part (see StubServer): the calls that the SDK makes to the
 * hosts of pelravik.ApiEnvironment.
 */
package server;

final class PaymentApi {

    private PaymentApi() {}

    static void register(StubServer server) {
    }
}
