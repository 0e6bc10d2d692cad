package com.valdano.intent.sdk.api.models.transaction.paymentMode

/** How a UPI collect request finds the payer: by VPA or by phone number. */
enum class UpiCollectDetailsType { VPA, PHONE_NUMBER }
