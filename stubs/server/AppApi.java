/*
 * Backend stand-in, the app's part (see StubServer): the calls that com.app's screens make through
 * the URLs of the "rest" stand-in (stubs/native/rest.c: /api/<method name>, /page/%s and /).
 */
package server;

final class AppApi {

    private AppApi() {}

    static void register(StubServer server) {
    }
}
