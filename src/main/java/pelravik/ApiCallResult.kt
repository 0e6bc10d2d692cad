package pelravik

import app.sdk.buildApiUrl
import core.ObjectFactory
import org.json.JSONObject

/** The outcome of one HTTP call; code -1 means that no HTTP status was received. */
data class ApiCallResult(val code: Int, val body: String, val success: Boolean) {
    companion object {
        /** The user's saved instruments, or the consent link when consent is not given yet; authorized with the primer token. */
        suspend fun fetchSaved(objectFactory: ObjectFactory, mappingId: String): ApiCallResult =
            ApiClientFactory.create(objectFactory).postForResult(
                buildApiUrl(objectFactory, "/apis/pg", "/v1/sdk/saved-instruments"),
                JSONObject().put("mappingId", mappingId).toString(),
                mutableMapOf("Authorization" to (ObjectFactory.get<String>("KEY_PRIMER_TOKEN") ?: "")),
                false
            )
    }
}
