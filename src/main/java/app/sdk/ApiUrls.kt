package app.sdk

import pelravik.ApiEnvironment
import com.valdano.intent.sdk.api.models.PhonePeEnvironment
import core.ObjectFactory
import core.ServiceLocator

/**
 * Builds full API URL from environment base + path + endpoint.
 * Production/Stage: ApiEndpoint.*.url + path + endpoint
 * Sandbox/Stage simulator: ApiEndpoint.*.url + "/apis/pg-sandbox" + endpoint (the path is not used)
 */
fun buildApiUrl(factory: ObjectFactory, path: String, endpoint: String): String {
    // Exhaustive over the enum with no else branch, so a new environment breaks compilation here.
    // Simulator branches ignore path.
    val base = when (ServiceLocator.environment(factory)) {
        PhonePeEnvironment.RELEASE -> ApiEnvironment.ApiEndpoint.API_PRODUCTION.url + path
        PhonePeEnvironment.SANDBOX -> ApiEnvironment.ApiEndpoint.SIMULATOR_UAT.url + "/apis/pg-sandbox"
        PhonePeEnvironment.STAGE -> ApiEnvironment.ApiEndpoint.API_STAGE.url + path
        PhonePeEnvironment.STAGE_SIMULATOR -> ApiEnvironment.ApiEndpoint.SIMULATOR_STAGE.url + "/apis/pg-sandbox"
    }
    // No separator is added: base "…/apis/pg-sandbox" plus endpoint "/pay" gives
    // "…/apis/pg-sandbox/pay".
    return base + endpoint
}
