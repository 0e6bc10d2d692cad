package com.valdano.intent.sdk.api.models

/** The payment server environment that the merchant chose in init. */
enum class PhonePeEnvironment {
    RELEASE,
    SANDBOX,
    STAGE,
    STAGE_SIMULATOR
}
