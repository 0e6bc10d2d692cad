/*
 * Models a UPI intent payment mode chosen by a target app string, which is added to the base JSON
 * object and sent through a Parcel as a single string.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class UpiIntentPaymentMode(public val targetApp: String) : PaymentMode(type = B2bPgPaymentModeType.UPI_INTENT) {

    override fun getJsonRepresentation(): JSONObject {
        return super.getJsonRepresentation().apply {
            put("targetApp", targetApp)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(targetApp)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UpiIntentPaymentMode> {
            override fun createFromParcel(parcel: Parcel): UpiIntentPaymentMode {
                // Reads back the one string that writeToParcel wrote, and the !! throws
                // NullPointerException if that slot held null.
                return UpiIntentPaymentMode(targetApp = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<UpiIntentPaymentMode?> = arrayOfNulls(size)
        }
    }
}
