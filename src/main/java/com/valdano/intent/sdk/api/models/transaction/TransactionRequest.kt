/*
 * Pairs an order id and token with a PaymentMode and makes all three Parcelable. The payment mode
 * is written as a nested Parcelable and read back through this class's class loader.
 */
package com.valdano.intent.sdk.api.models.transaction

import android.os.Parcel
import android.os.Parcelable

import com.valdano.intent.sdk.api.models.transaction.paymentMode.PaymentMode

/**
 * Extension of [BaseTransactionRequest] carrying the [paymentMode] of the transaction.
 */
class TransactionRequest(
    override val orderId: String,
    override val token: String,
    val paymentMode: PaymentMode
) : BaseTransactionRequest(orderId, token), Parcelable {

    override fun toString(): String {
        // Gives, for example, "paymentMode = NET_BANKING | orderId = 42"; the token is left out.
        return "paymentMode = ${paymentMode.type} | ${super.toString()}"
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(orderId)
        out.writeString(token)
        out.writeParcelable(paymentMode, flags)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionRequest> = object : Parcelable.Creator<TransactionRequest> {
            // Reads the fields in the order they were written. A null string or payment mode
            // throws on !!. The headers map is not parceled, so the rebuilt request starts with an
            // empty map.
            override fun createFromParcel(parcel: Parcel): TransactionRequest = TransactionRequest(
                 orderId = parcel.readString()!!,
                 token = parcel.readString()!!,
                 paymentMode = parcel.readParcelable(TransactionRequest::class.java.classLoader)!!,
            )
            override fun newArray(size: Int): Array<TransactionRequest?> = arrayOfNulls(size)
        }

    }

}
