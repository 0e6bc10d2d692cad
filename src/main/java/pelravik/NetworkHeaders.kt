/*
 * Fills a request header map in place with app, device and SDK identification headers. Headers
 * that need context are added only when the object factory is non-null and supplies a
 * BaseObjectFactory. The fixed channel and source headers are written in every case.
 */
package pelravik

import android.os.Build
import app.sdk.BaseObjectFactory
import core.ObjectFactory
import kotlin.jvm.JvmStatic

object NetworkHeaders {

    @JvmStatic
    fun addHeaders(objectFactory: ObjectFactory?, headers: MutableMap<String, String>) {
        objectFactory?.let {
            val baseObjectFactory = objectFactory.get(BaseObjectFactory::class.java)
            baseObjectFactory?.let {
                // A null versionName, a missing context or a lookup exception all yield "unknown".
                val appVersion: String = try {
                    // Fall back to the application context held by the object factory
                    if (baseObjectFactory.context == null) {
                        // The assignment stays on the factory, so later calls find the context
                        // already set.
                        baseObjectFactory.context = ObjectFactory.appContext
                    }
                    baseObjectFactory.context?.let {
                        val packageInfo = it.packageManager
                            .getPackageInfo(it.packageName, 0)
                        packageInfo.versionName
                    } ?: "unknown"
                } catch (e: Exception) {
                    "unknown"
                }
                headers["X-APP-VERSION"] = appVersion
                headers["X-OS-VERSION"] = BaseObjectFactory.getSdkVersion()
                headers["X-DEVICE-MODEL"] = Build.MODEL
                headers["X-DEVICE-MANUFACTURER"] = BaseObjectFactory.getManufacturer()
                // Repeats the package lookup, but only to read the app's own package name.
                val merchantAppId: String? = try {
                    if (baseObjectFactory.context == null) {
                        baseObjectFactory.context = ObjectFactory.appContext
                    }
                    baseObjectFactory.context?.let {
                        val packageInfo = it.packageManager.getPackageInfo(it.packageName, 0)
                        packageInfo.packageName
                    }
                } catch (e: Exception) {
                    null
                }
                // Left out when there is no context or the package lookup throws.
                merchantAppId?.let { headers["X-MERCHANT-APP-ID"] = it }
                // Carries the same value as X-OS-VERSION.
                headers["X-SOURCE-PLATFORM-VERSION"] = BaseObjectFactory.getSdkVersion()
                headers["X-SDK-SESSION-ID"] = ObjectFactory.sessionId
            }
        }
        // Written last, so these values replace any caller entries with the same names, even when
        // objectFactory is null.
        headers["Content-Type"] = "application/json"
        headers["X-CHANNEL-ID"] = "payments_android_sdk"
        headers["X-SOURCE-VERSION"] = "4.0.0"
        headers["X-SOURCE"] = "sdk"
        headers["X-SOURCE-PLATFORM"] = "android"
    }
}
