/*
 * Lists the kinds of payment mode and parcels each one by its constant name.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable

enum class B2bPgPaymentModeType: Parcelable {
    UPI_INTENT,
    PPE_INTENT,
    UPI_COLLECT,
    NET_BANKING,
    PAY_PAGE;

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeString(name)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<B2bPgPaymentModeType> {
            override fun createFromParcel(parcel: Parcel): B2bPgPaymentModeType {
                // valueOf throws IllegalArgumentException for a name with no matching constant, so
                // renaming a constant breaks reading parcels written under the old name.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<B2bPgPaymentModeType?> = arrayOfNulls(size)
        }
    }
}
