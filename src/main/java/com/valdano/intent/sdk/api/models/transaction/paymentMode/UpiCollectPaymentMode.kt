/*
 * Models a UPI collect payment mode that holds collect details and an optional message, and can be
 * turned into JSON or sent through an Android Parcel. The JSON form adds the two fields to the
 * base payment mode object. The Parcel form writes details and then message, and CREATOR reads
 * them back in that same order.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

data class UpiCollectPaymentMode(val details: UpiCollectDetails, val message: String? = null) :
    PaymentMode(
        type = B2bPgPaymentModeType.UPI_COLLECT,
    ) {
    override fun getJsonRepresentation(): JSONObject =
        super.getJsonRepresentation().apply {
            put("details", details.getJsonRepresentation())
            // A null message given to JSONObject.put removes the key rather than storing a null
            // value.
            put("message", message)
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeParcelable(details, flags)
            writeString(message)
        }
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Parcelable.Creator<UpiCollectPaymentMode> {
                override fun createFromParcel(parcel: Parcel): UpiCollectPaymentMode =
                    UpiCollectPaymentMode(
                        details = parcel.readParcelable(UpiCollectPaymentMode::class.java.classLoader)!!,
                        message = parcel.readString(),
                    )

                override fun newArray(size: Int): Array<UpiCollectPaymentMode?> = arrayOfNulls(size)
            }
    }
}
