/*
 * Sends JSON HTTP requests through OkHttp for the SDK, either with a listener callback or as
 * suspending calls that resume with an ApiCallResult. Each call builds a fresh client with
 * 15-second timeouts, a hostname verifier taken from the object factory and certificate pins. It
 * then merges the standard SDK headers into the caller's map and passes the body through
 * buildRequest before enqueueing. init must run before any request, because createClient reads
 * objectFactory and an unset lateinit property throws. The suspending methods refuse to run on the
 * main thread.
 */
package pelravik

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.util.Base64
import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import core.ObjectFactory
import java.util.concurrent.TimeUnit
import kotlin.coroutines.suspendCoroutine
import okhttp3.CacheControl
import okhttp3.CertificatePinner
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class HttpNetworkClient : ObjectFactoryInitializationStrategy, NetworkClient {
    /**
     * Set only by init; createClient reads it for the hostname verifier, so a request made before
     * init throws UninitializedPropertyAccessException.
     */
    lateinit var objectFactory: ObjectFactory

    override fun init(objectFactory: ObjectFactory, initParams: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    override fun post(
        endPoint: String,
        headers: MutableMap<String, String>,
        body: String,
        listener: ResponseListener
    ) {
        val client = createClient(this)
        // addHeaders writes into the caller's map, so SDK headers replace caller entries with the
        // same key and stay in the map after the call.
        NetworkHeaders.addHeaders(objectFactory, headers)
        val headerBuilder = Headers.Builder()
        for (key in headers.keys) {
            // Headers.Builder.add throws IllegalArgumentException for names or values with
            // characters not allowed in HTTP headers.
            headerBuilder.add(key, headers[key] ?: "")
        }
        // Always a POST with caching disabled; useCache is passed as false, so the request carries
        // a no-cache directive.
        val request = buildRequest(this, body, endPoint, headerBuilder.build(), false, true)
        // Runs asynchronously on OkHttp's dispatcher, and ResponseCallback reports the outcome to
        // the listener.
        client.newCall(request).enqueue(ResponseCallback(listener))
    }

    override suspend fun fetch(url: String, body: String?, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult {
        // Checked before any work, so a call from the main thread fails with a plain Exception
        // thrown by the suspend call itself.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            throw Exception("don't make network call on main thread")
        }
        val client = createClient(this)
        NetworkHeaders.addHeaders(objectFactory, headers)
        val headerBuilder = Headers.Builder()
        for (key in headers.keys) {
            headerBuilder.add(key, headers[key] ?: "")
        }
        // Sent as GET without a body, as a POST with one; a body must be JSON object text.
        val request = buildRequest(this, body, url, headerBuilder.build(), useCache, body != null)
        // The coroutine stays suspended until ContinuationCallback resumes the continuation from
        // OkHttp's callback thread.
        return suspendCoroutine<ApiCallResult> { continuation ->
            client.newCall(request).enqueue(ContinuationCallback(continuation))
        }
    }

    override suspend fun postForResult(url: String, body: String, headers: MutableMap<String, String>, useCache: Boolean): ApiCallResult {
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            throw Exception("don't make network call on main thread")
        }
        val client = createClient(this)
        NetworkHeaders.addHeaders(objectFactory, headers)
        val headerBuilder = Headers.Builder()
        for (key in headers.keys) {
            headerBuilder.add(key, headers[key] ?: "")
        }
        // Always a POST; body is non-null here, so buildRequest parses it, and text that is not a
        // JSON object throws JSONException before anything is enqueued.
        val request = buildRequest(this, body, url, headerBuilder.build(), useCache, true)
        return suspendCoroutine<ApiCallResult> { continuation ->
            client.newCall(request).enqueue(ContinuationCallback(continuation))
        }
    }

    override fun isCachingAllowed(): Boolean {
        // Returns false for every instance, whatever the useCache arguments say.
        return false
    }

    companion object {
        @JvmStatic
        fun createClient(httpClient: HttpNetworkClient): OkHttpClient {
            val builder: OkHttpClient.Builder = OkHttpClient.Builder()
            builder.connectTimeout(15000L, TimeUnit.MILLISECONDS)
            builder.readTimeout(15000L, TimeUnit.MILLISECONDS)

            val appContext = ObjectFactory.appContext
            // The Chucker interceptor is attached only when an app context is known and the app is
            // flagged debuggable; otherwise no interceptor is added.
            val interceptor = if (appContext == null ||
                (appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) == 0
            ) null else ChuckerInterceptor
                .Builder(appContext)
                .alwaysReadResponseBody(true)
                .build()

            interceptor?.let {
                builder.addInterceptor(it)
            }

            builder.hostnameVerifier(httpClient.objectFactory.get(SdkHostnameVerifier::class.java))
            // All four pins are for the same host, and OkHttp accepts that host if any pin matches
            // a certificate in the chain; hosts without pins are not pinned.
            val certificatePinner = CertificatePinner.Builder()
            certificatePinner.add(
                "payments.example",
                "sha256/47DEQpj8HBSa+/TImW+5JCeuQeRkm5NMpJWZG3hSuFU="
            )
            certificatePinner.add(
                "payments.example",
                "sha256/9Bwm9kIBsrAcvjMPTDjBzKtSD8OnnsGZPwlTJDMKteA="
            )
            certificatePinner.add(
                "payments.example",
                "sha256/8Rw90Ej3Ttt8RRkrg+WYDS9n7IS03bk5bjP/UXPtaY8="
            )
            certificatePinner.add(
                "payments.example",
                "sha256/Ko8tivDrEjiY90yGasP6ZpBU4jwXvHqVvQI0GS3GNdA="
            )
            builder.certificatePinner(certificatePinner.build())
            return builder.build()
        }

        @JvmStatic
        fun buildRequest(
            httpClient: HttpNetworkClient,
            body: String?,
            url: String,
            headers: Headers,
            useCache: Boolean,
            isPost: Boolean
        ): Request {
            val mediaType: MediaType? = "application/json; charset=utf-8".toMediaTypeOrNull()
            // Attach the Base64-decoded "request" payload next to the encoded one
            val requestBody: RequestBody = (body?.let {
                // A null body becomes an empty request body; otherwise the text must parse as a
                // JSON object or JSONException is thrown.
                val jsonObject = JSONObject(body)
                if (jsonObject.has("request")) {
                    // The decoded text must itself be a JSON object: for example, "request":"e30="
                    // decodes to {} and is stored under the extra key. Invalid Base64 throws
                    // IllegalArgumentException.
                    jsonObject.put(
                        "xSPNVdecodedRequest",
                        JSONObject(
                            String(
                                Base64.decode(jsonObject.getString("request"), Base64.DEFAULT),
                                Charsets.UTF_8
                            )
                        )
                    )
                }
                jsonObject
            }?.toString() ?: "").toRequestBody(mediaType)

            // url() throws IllegalArgumentException when the string is not a valid http or https
            // URL.
            val builder: Request.Builder = Request.Builder().url(url).headers(headers)

            if (!useCache)
                builder.cacheControl(CacheControl.Builder().noCache().build())
            // For GET the prepared requestBody is discarded, though the body was still parsed
            // above.
            if (isPost) builder.post(requestBody) else builder.get()

            return builder.build()
        }
    }
}
