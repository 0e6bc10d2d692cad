/*
 * PPE intent payment mode whose optional selected instrument shapes its JSON and, through that
 * JSON, the payment flow reported for events. The instrument is parceled as a nullable nested
 * Parcelable.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable

import com.valdano.intent.sdk.api.models.transaction.selectedInstrument.SelectedInstrument

import org.json.JSONArray
import org.json.JSONObject

import app.sdk.PaymentFlow

class PpeIntentPaymentMode(val selectedInstrument: SelectedInstrument? = null): PaymentMode(B2bPgPaymentModeType.PPE_INTENT), Parcelable {
    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            // One-click pay adds "oneClickPay": true. An account adds a one-element
            // instrumentConstraints array holding type ACCOUNT and the account id. A null or any
            // other instrument adds nothing beyond the type.
            when (selectedInstrument) {
                is SelectedInstrument.OneClickPay -> {
                    put("oneClickPay", true)
                }
                is SelectedInstrument.Account -> {
                    put("instrumentConstraints", JSONArray().apply {
                        put(JSONObject().apply {
                            put("type","ACCOUNT")
                            put("encryptedAccountId", selectedInstrument.accountId)
                        })
                    })
                }
                else -> {}
            }
        }
    }

    override fun describeContents(): Int = 0

    fun getSelectedInstrumentForEvents(): PaymentFlow? {
        val jsonObject = getJsonRepresentation()
        // Decides from the built JSON. If oneClickPay is true, the result is FLASHPE. A missing
        // instrumentConstraints key makes optString return an empty string, so the result is
        // PPE_DIRECT, as it is for a null instrument. Otherwise the array's text is non-empty and
        // the result is ACCOUNT.
        return when {
            jsonObject.optBoolean("oneClickPay", false) -> PaymentFlow.FLASHPE
            jsonObject.optString("instrumentConstraints").isNullOrEmpty() -> PaymentFlow.PPE_DIRECT
            else -> PaymentFlow.ACCOUNT
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(selectedInstrument, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PpeIntentPaymentMode> {
            override fun createFromParcel(parcel: Parcel) =
                PpeIntentPaymentMode(parcel.readParcelable(PpeIntentPaymentMode::class.java.classLoader) as SelectedInstrument?)
            override fun newArray(size: Int): Array<PpeIntentPaymentMode?> = arrayOfNulls(size)
        }
    }
}
