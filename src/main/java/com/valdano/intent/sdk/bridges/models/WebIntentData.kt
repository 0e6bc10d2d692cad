package com.valdano.intent.sdk.bridges.models

/** The page's pending callback while the app it asked for is open: context is the request's uuid. */
class WebIntentData(val context: String?, val callback: String?)
