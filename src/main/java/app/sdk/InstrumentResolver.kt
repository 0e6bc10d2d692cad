package app.sdk

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import core.ObjectFactory
import core.ServiceLocator

/**
 * Finds the wallet app: its release build, or its simulator build in the sandbox environments.
 */
object InstrumentResolver {
    const val WALLET_PACKAGE = "com.example.wallet"
    const val WALLET_SIM_PACKAGE = "com.example.wallet.sim"
    /** The intent action of the wallet app's bridge service (aidl.MerchantBridge). */
    const val BRIDGE_ACTION = "com.example.wallet.action.MERCHANT_BRIDGE"

    /** Makes a factory handed over in a parcel the current one when none is held (a process restarted after init). */
    fun register(objectFactory: ObjectFactory) {
        if (ServiceLocator.factory == null) ServiceLocator.factory = objectFactory
    }

    fun packageName(objectFactory: ObjectFactory): String? =
        if (ServiceLocator.isSim(objectFactory)) WALLET_SIM_PACKAGE else WALLET_PACKAGE

    fun isInstalled(objectFactory: ObjectFactory): Boolean = try {
        ObjectFactory.appContext.packageManager.getPackageInfo(packageName(objectFactory)!!, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        trackAppNotInstalled()
        false
    }

    /** The wallet app as the target of a wallet-intent payment, or null when it is not installed. */
    fun resolveTargetApp(objectFactory: ObjectFactory): String? =
        if (isInstalled(objectFactory)) packageName(objectFactory) else null

    fun queryIntent(objectFactory: ObjectFactory, intent: Intent?): List<ResolveInfo>? =
        intent?.let { ObjectFactory.appContext.packageManager.queryIntentActivities(it, 0) }
}
