/*
 * Describes one merchant payment instrument; availability changes only by making a new copy.
 */
package com.valdano.intent.sdk.api.ppeInstruments.models

import com.valdano.intent.sdk.api.MerchantAPI

@MerchantAPI
class Instrument(
    val type: String,
    val title: String,
    val subTitle: String?,
    val logoUrl: String,
    val accountId: String?,
    val isAvailable: Boolean,
    val priority: Int,
) {
    /**
     * Copies every other field and replaces only isAvailable, leaving the receiver unchanged.
     */
    fun updateAvailability(isAvailable: Boolean): Instrument {
        return Instrument(type, title, subTitle,logoUrl, accountId, isAvailable, priority)
    }
}
