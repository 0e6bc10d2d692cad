package com.valdano.intent.sdk.api.models.transaction.paymentMode

import android.os.Parcelable

import org.json.JSONObject

/**
 * Base of all payment modes; subclasses add their own values in [getJsonRepresentation].
 */
sealed class PaymentMode(val type: B2bPgPaymentModeType) : Parcelable {

    /**
     * Every override starts from this object, so "type" always holds the enum name.
     */
    open fun getJsonRepresentation(): JSONObject {
        return JSONObject().apply {
            put(TYPE, type.name)
        }
    }

    companion object {
        const val TYPE = "type"
    }

}
