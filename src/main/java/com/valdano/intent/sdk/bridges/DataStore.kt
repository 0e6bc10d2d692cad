/*
 * Key/value store for the page's scripts. ObjectFactory never caches it, so each build starts
 * empty, and it is a ConcurrentHashMap because bridge calls may arrive on other threads.
 */
package com.valdano.intent.sdk.bridges

import android.webkit.JavascriptInterface
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import core.ObjectFactory
import java.util.concurrent.ConcurrentHashMap

/** "NativeStore": a key/value store that the payment page's scripts keep while the page is open. */
class DataStore : ObjectFactoryInitializationStrategy {
    private val values = ConcurrentHashMap<String, String>()

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {}

    override fun isCachingAllowed(): Boolean = false

    @JavascriptInterface
    fun setItem(key: String, value: String?) {
        // ConcurrentHashMap rejects null values, so a null deletes the key, and getItem then
        // returns null for it.
        if (value == null) values.remove(key) else values[key] = value
    }

    @JavascriptInterface
    fun getItem(key: String): String? = values[key]
}
