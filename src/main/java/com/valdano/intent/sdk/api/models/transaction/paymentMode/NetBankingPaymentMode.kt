/*
 * Net banking payment mode that carries a bank id, adds it to the base JSON, and writes it as its
 * only parcel field.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * Extension of [PaymentMode]
 */
data class NetBankingPaymentMode(
    val bankId: String
): PaymentMode(B2bPgPaymentModeType.NET_BANKING), Parcelable {

    override fun getJsonRepresentation(): JSONObject {
        // Yields, for example, {"type":"NET_BANKING","bankId":"X"}.
        return super.getJsonRepresentation().apply {
            put("bankId", bankId)
        }
    }

    /**
     * The type is not written because the constructor fixes it, so the CREATOR needs only the bank
     * id.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(bankId)

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NetBankingPaymentMode> {
            override fun createFromParcel(parcel: Parcel) = NetBankingPaymentMode(parcel.readString()!!)
            override fun newArray(size: Int): Array<NetBankingPaymentMode?> = arrayOfNulls(size)
        }
    }

}
