package com.valdano.intent.sdk.api

/** Marks the SDK's API for merchant apps. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION)
annotation class MerchantAPI
