/*
 * The reason passed to hideLinkButton when the link button goes.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

enum class LinkButtonHideReason {
    INVALID_CONSENT_URL,
    PPE_APP_NOT_FOUND_TO_HANDLE_INTENT,
    CONSENT_GRANTED,
    CONSENT_LIMIT_BREACHED
}
