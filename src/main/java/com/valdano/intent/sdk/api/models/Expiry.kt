/*
 * Holds a card expiry month and year, turns it into a JSON object with "month" and "year" keys,
 * and moves it across a Parcel as two ints.
 */
package com.valdano.intent.sdk.api.models

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

/**
 * Card expiry given as [month] and [year].
 */
internal data class Expiry(val month: Int, val year: Int) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(month)
        out.writeInt(year)
    }

    override fun describeContents(): Int = 0

    fun getJsonRepresentation(): JSONObject {
        return JSONObject().apply {
            put("month", month)
            put("year", year)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Expiry>
                = object : Parcelable.Creator<Expiry> {
            // Reads month and then year, the same order writeToParcel writes them; if either side
            // swapped its order, the two values would be silently exchanged.
            override fun createFromParcel(parcel: Parcel): Expiry = with(parcel) {
                return Expiry(month = readInt(), year = readInt())
            }
            override fun newArray(size: Int) = arrayOfNulls<Expiry>(size)
        }
    }

}
