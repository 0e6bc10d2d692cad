package pelravik

/**
 * The payment server's hosts. The system property valdano.api.url, when set, takes the place of
 * their scheme and host (it points the SDK at the backend stand-in).
 */
object ApiEnvironment {

    const val URL_PROPERTY = "valdano.api.url"

    enum class ApiEndpoint(private val host: String) {
        API_PRODUCTION("https://api.payments.example"),
        SIMULATOR_UAT("https://simulator.payments.example"),
        API_STAGE("https://stage.payments.example"),
        SIMULATOR_STAGE("https://simulator-stage.payments.example");

        val url: String
            get() = System.getProperty(URL_PROPERTY) ?: host
    }

    /** The merchant's own request headers that may go onto a pay call. */
    val allowedKeys: Set<String> = setOf("X-MERCHANT-SITE", "X-MERCHANT-CALLBACK")
}
