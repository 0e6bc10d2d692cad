/*
 * Represents the instrument a user picked: either the single OneClickPay object or an Account
 * keyed by its id. Each variant has its own Parcel CREATOR.
 */
package com.valdano.intent.sdk.api.models.transaction.selectedInstrument

import android.os.Parcel
import android.os.Parcelable

sealed class SelectedInstrument : Parcelable {

    object OneClickPay : SelectedInstrument() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Writes a marker int so the object leaves data in the parcel, and createFromParcel
            // reads that int back to stay aligned.
            out.writeInt(1)
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<OneClickPay> {
            override fun createFromParcel(parcel: Parcel): OneClickPay {
                parcel.readInt()
                // Returns the shared object instead of building a new one, so identity checks
                // still hold after unparcelling.
                return OneClickPay
            }

            override fun newArray(size: Int): Array<OneClickPay?> = arrayOfNulls(size)
        }
    }


    class Account(val accountId: String) : SelectedInstrument() {
        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(accountId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Account> {
                override fun createFromParcel(parcel: Parcel): Account {
                    return Account(accountId = parcel.readString()!!)
                }

                override fun newArray(size: Int): Array<Account?> = arrayOfNulls(size)
            }
        }
    }
}
