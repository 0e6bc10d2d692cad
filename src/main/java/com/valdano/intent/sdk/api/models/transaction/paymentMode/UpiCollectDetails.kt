/*
 * Models the two ways a UPI collect can be addressed, a VPA or a phone number, and each subclass
 * adds its value to a JSON object keyed by its type. Each subclass parcels only its string, and
 * the type comes back from whichever CREATOR reads it.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * [VPA] Used to represent Virtual Payment Address [VPA] details
 * [vpa]
 *
 * [Phone] Used to represent UPI collect flow with phone number
 * [phoneNumber]
 * 
 */
sealed class UpiCollectDetails(val type: UpiCollectDetailsType) : Parcelable {

    open fun getJsonRepresentation(): JSONObject {
        return JSONObject().apply {
            // Reuses the "type" key name from PaymentMode, so both JSON shapes share it.
            put(PaymentMode.TYPE, type.name)
        }
    }

    data class VPA(
        val vpa: String
    ) : UpiCollectDetails(UpiCollectDetailsType.VPA) {

        override fun getJsonRepresentation(): JSONObject {
            // Yields, for example, {"type":"VPA","vpa":"name@bank"}.
            return super.getJsonRepresentation().apply {
                put("vpa", vpa)
            }
        }

        override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(vpa)

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<VPA> {
                // A null string read here throws on !!.
                override fun createFromParcel(parcel: Parcel) = VPA(parcel.readString()!!)
                override fun newArray(size: Int): Array<VPA?> = arrayOfNulls(size)
            }
        }

    }

    data class Phone(
        val phoneNumber: String
    ) : UpiCollectDetails(UpiCollectDetailsType.PHONE_NUMBER) {

        override fun getJsonRepresentation(): JSONObject {
            // Yields {"type":"PHONE_NUMBER","phoneNumber":...} with the number exactly as given
            // and no format check.
            return super.getJsonRepresentation().apply {
                put("phoneNumber", phoneNumber)
            }
        }

        override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(phoneNumber)

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Phone> {
                // Like VPA, reads back the single string that writeToParcel wrote.
                override fun createFromParcel(parcel: Parcel) = Phone(parcel.readString()!!)
                override fun newArray(size: Int): Array<Phone?> = arrayOfNulls(size)
            }
        }
    }

    companion object {

    }

}
