package com.valdano.intent.sdk.bridges.models

/** The status that a bridge call answers the payment page with. */
enum class SDKTOWebResponse {
    RESULT_OK,
    RESULT_CANCELLED,
    APP_INTENT_LAUNCH_SUCCESS,
    APP_INTENT_LAUNCH_FAILED,
    GENERIC_EXCEPTION
}
