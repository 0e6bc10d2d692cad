/*
 * Callbacks through which the saved-instruments flow reports to the merchant's screen: the
 * instrument list or a failure code, whether the link button is shown or hidden, and the consent
 * outcome.
 */
package com.valdano.intent.sdk.api.ppeInstruments.contract

import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument
import com.valdano.intent.sdk.api.ppeInstruments.models.InstrumentsResultCode
import com.valdano.intent.sdk.api.ppeInstruments.models.LinkButtonHideReason

/**
 * Implemented by the merchant's screen; PhonePeUserAccount calls it on the UI thread.
 */
interface PhonePeUserAccountProvider {
    fun onInstrumentsReady(code: InstrumentsResultCode, instruments: List<Instrument>?, additionalInfo: String?)
    fun showLinkButton()
    fun hideLinkButton(hideReason: LinkButtonHideReason)
    fun onConsentGiven()
    fun onConsentNotGiven()
}
