/*
 * Picks merchant payment instruments out of a list by their type string and turns a chosen type
 * into a payment mode. Null lists yield null from the lookups, and isOneClickInstrumentPresent
 * reuses getOneClickInstrument.
 */
package com.valdano.intent.sdk.api.ppeInstruments.helpers

import com.valdano.intent.sdk.api.MerchantAPI
import com.valdano.intent.sdk.api.models.transaction.paymentMode.PpeIntentPaymentMode
import com.valdano.intent.sdk.api.models.transaction.selectedInstrument.SelectedInstrument
import com.valdano.intent.sdk.api.ppeInstruments.models.Instrument

object PhonePeInstrumentHelper {
    @MerchantAPI
    fun getBankAccountInstrument(merchantInstruments: List<Instrument>?): List<Instrument>? {
        return merchantInstruments?.filter { instrument ->
            instrument.type == "UPI_ACCOUNT"
        }
    }

    @MerchantAPI
    fun getOneClickInstrument(merchantInstruments: List<Instrument>?): Instrument? {
        // Returns only the first ONE_CLICK_PAY entry, unlike the bank account lookup, which keeps
        // every UPI_ACCOUNT match.
        return merchantInstruments?.find { instrument ->
            instrument.type == "ONE_CLICK_PAY"
        }
    }

    @MerchantAPI
    fun getPaymentMode(type: String, accountId: String?): PpeIntentPaymentMode {
        // Any type other than ONE_CLICK_PAY is treated as an account selection, with a null
        // accountId passed on as an empty string.
        return if (type == "ONE_CLICK_PAY") {
            PpeIntentPaymentMode(SelectedInstrument.OneClickPay)
        } else {
            PpeIntentPaymentMode(SelectedInstrument.Account(accountId ?: ""))
        }
    }

    @MerchantAPI
    fun isOneClickInstrumentPresent(merchantInstruments: List<Instrument>?): Boolean {
        return getOneClickInstrument(merchantInstruments) != null
    }
}
