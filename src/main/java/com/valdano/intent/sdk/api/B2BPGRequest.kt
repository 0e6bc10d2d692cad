package com.valdano.intent.sdk.api

import android.os.Parcel
import android.os.Parcelable

/** The V1 pay request: the Base64 payload, its path and the headers carrying the merchant's checksum. */
class B2BPGRequest(val data: String?, val apiUrl: String?, val headersMap: MutableMap<String, String>) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(data)
        out.writeString(apiUrl)
        out.writeInt(headersMap.size)
        headersMap.forEach { (key, value) -> out.writeString(key); out.writeString(value) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<B2BPGRequest> {
            override fun createFromParcel(parcel: Parcel) = B2BPGRequest(
                parcel.readString(), parcel.readString(),
                LinkedHashMap<String, String>().apply { repeat(parcel.readInt()) { put(parcel.readString()!!, parcel.readString()!!) } }
            )
            override fun newArray(size: Int): Array<B2BPGRequest?> = arrayOfNulls(size)
        }
    }
}

class B2BPGRequestBuilder {
    private var data: String? = null
    private var checksum: String? = null
    private var url: String? = null

    fun setData(data: String) = apply { this.data = data }

    fun setChecksum(checksum: String) = apply { this.checksum = checksum }

    fun setUrl(url: String) = apply { this.url = url }

    /** The checksum goes in the X-CHECKSUM header that the pay API checks against the merchant's salt. */
    fun build() = B2BPGRequest(data, url, LinkedHashMap<String, String>().apply { checksum?.let { put("X-CHECKSUM", it) } })
}
