/*
 * Parcelable V2 request. It writes its three strings, then the header count and each key/value
 * pair, and the creator reads them back in the same order into an insertion-ordered map.
 */
package flowversion

import android.os.Parcel
import android.os.Parcelable

/** The V2 request that startTransaction hands to the payment screen. */
class B2bPgV2RequestInternal(
    val token: String,
    val paymentMode: String,
    val paymentModeType: String,
    val headers: Map<String, String>
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token)
        out.writeString(paymentMode)
        out.writeString(paymentModeType)
        // The count tells the reader how many pairs follow: two headers write 2, then four
        // strings.
        out.writeInt(headers.size)
        headers.forEach { (key, value) -> out.writeString(key); out.writeString(value) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<B2bPgV2RequestInternal> {
            // Reads must match writeToParcel's order, and a null string read here throws because
            // of the !! checks.
            override fun createFromParcel(parcel: Parcel) = B2bPgV2RequestInternal(
                parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
                LinkedHashMap<String, String>().apply { repeat(parcel.readInt()) { put(parcel.readString()!!, parcel.readString()!!) } }
            )
            override fun newArray(size: Int): Array<B2bPgV2RequestInternal?> = arrayOfNulls(size)
        }
    }
}
