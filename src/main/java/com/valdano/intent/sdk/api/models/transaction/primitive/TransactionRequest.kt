/*
 * Holds a transaction request as an order id, a token, a raw request JSON string and an optional
 * target app package name, and passes it between Android components as a Parcel. writeToParcel and
 * CREATOR go through the fields in the same order, so any added field must take the same position
 * in both.
 */
package com.valdano.intent.sdk.api.models.transaction.primitive

import android.os.Parcel
import android.os.Parcelable
import com.valdano.intent.sdk.api.models.transaction.BaseTransactionRequest

class TransactionRequest(
    override val orderId: String,
    override val token: String,
    public val requestJSON: String,
    val targetAppPackageName: String? = null
) :
    BaseTransactionRequest(orderId, token), Parcelable {
    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "targetAppPackageName = $targetAppPackageName | requestJSON = $requestJSON | ${super.toString()}"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(orderId)
        out.writeString(token)
        out.writeString(requestJSON)
        out.writeString(targetAppPackageName)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<TransactionRequest> {
            override fun createFromParcel(parcel: Parcel): TransactionRequest {
                // Fields are read in the order they were written. The first three are required and
                // !! throws if any of them is null, while a null package name stays null.
                return TransactionRequest(
                    orderId = parcel.readString()!!,
                    token = parcel.readString()!!,
                    requestJSON = parcel.readString()!!,
                    targetAppPackageName = parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TransactionRequest?> = arrayOfNulls(size)
        }
    }
}
