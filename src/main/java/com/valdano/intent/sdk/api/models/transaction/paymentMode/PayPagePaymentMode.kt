/*
 * Singleton pay page payment mode with no data of its own; parceling writes one int, and reading
 * returns the same object.
 */
package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcel
import android.os.Parcelable

/**
 * Extension of [PaymentMode]
 */
internal object PayPagePaymentMode: PaymentMode(B2bPgPaymentModeType.PAY_PAGE), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = out.writeInt(1)

    override fun describeContents(): Int = 0

    @JvmField
    val CREATOR = object : Parcelable.Creator<PayPagePaymentMode> {
        override fun createFromParcel(parcel: Parcel) : PayPagePaymentMode = with(parcel) {
            // Consumes the int that writeToParcel wrote, so the parcel position stays aligned for
            // whatever is read next.
            readInt()
            return PayPagePaymentMode
        }
        override fun newArray(size: Int): Array<PayPagePaymentMode?> = arrayOfNulls(size)
    }

}
