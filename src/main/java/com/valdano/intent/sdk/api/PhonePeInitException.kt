package com.valdano.intent.sdk.api

/** Thrown by the SDK's API when PhonePe.init has not been called. */
class PhonePeInitException(message: String) : Exception(message)
