/*
 * Two authentication kinds: SDK checksum with app id, or primer token.
 */
package pelravik

sealed class Auth {

    data class SdkChecksumAuth(val appId: String) : Auth()

    data class PrimerTokenAuth(val token: String) : Auth()
}
