/*
 * Turns each request the SDK can send over the bridge into a method name plus a list of
 * constraints, and toJson flattens that list into one JSON object keyed by constraint name. Every
 * subtype except EstablishBridge starts from buildConstraints, which reads shared values from
 * ObjectFactory and the host package. Each subtype then appends its own constraints.
 * OneClickPayment also decodes the app's reply by testing one bit of its numeric response field.
 */
package app.bridge

import core.ObjectFactory
import logging.Logger
import org.json.JSONObject
import app.sdk.BaseObjectFactory

sealed class BridgeMethod(val methodName: String) {
    /**
     * Builds a new list on every call, so values read from ObjectFactory reflect the moment toJson
     * runs.
     */
    abstract fun getConstraints(): List<Constraint>
    
    /**
     * Has no constraints, so its toJson yields "{}".
     */
    object EstablishBridge : BridgeMethod("establishBridge") {
        override fun getConstraints(): List<Constraint> = emptyList()
    }

    class ShouldShowPhonePe(private val objectFactory: ObjectFactory) : BridgeMethod("shouldShowPhonePe") {
        override fun getConstraints(): List<Constraint> {
            val constraints = buildConstraints(objectFactory)
            // Appended after the five shared constraints, so the JSON has seven keys.
            constraints.add(Constraint.LoggedIn(true))
            constraints.add(Constraint.SinglePaymentInstrumentAvailable(true))
            return constraints.toList()
        }
    }

    class CheckUpiMandateSupported(private val objectFactory: ObjectFactory) : BridgeMethod("checkUpiMandateSupported") {
        override fun getConstraints(): List<Constraint> {
            val constraints = buildConstraints(objectFactory)
            // Each of these four flag constraints serializes as true, whatever argument it is
            // given.
            constraints.add(Constraint.LoggedIn(true))
            constraints.add(Constraint.LinkedUpiBankAccount(true))
            constraints.add(Constraint.SingleMandateSupportedAccountAvailable(true))
            constraints.add(Constraint.RecurringMandateSupportedAccountAvailable(true))
            return constraints
        }
    }

    class CheckPhoneNumberValidity(private val objectFactory: ObjectFactory, private val phoneNumberSHA256: String) : BridgeMethod("checkPhoneNumberValidity") {
        override fun getConstraints(): List<Constraint> {
            val constraints = buildConstraints(objectFactory)
            // The hash is sent exactly as passed in; nothing is hashed here.
            constraints.add(Constraint.HashedPhoneNumber(phoneNumberSHA256))
            return constraints
        }
    }

    class GetUserMappingId(private val objectFactory: ObjectFactory) : BridgeMethod("getUserMappingId") {
        override fun getConstraints(): List<Constraint> = buildConstraints(objectFactory)
    }

    class OneClickPayment(
        private val objectFactory: ObjectFactory,
        private val subEntityId: String,
        private val amountInPaise: Long
    ) : BridgeMethod("oneClickPayment") {
        override fun getConstraints(): List<Constraint> {
            val constraints = buildConstraints(objectFactory)
            constraints.add(Constraint.SubEntityId(subEntityId))
            constraints.add(Constraint.RequiredAmountInPaise(amountInPaise))
            return constraints
        }

        companion object {
            /**
             * Tests the value-4 bit of the "response" field. For example, "6" gives 6 and 4 = 4,
             * which is true, while "3" gives 0, which is false. A missing field falls back to "0",
             * which is false. Null input becomes "", and a non-numeric field or invalid JSON makes
             * parsing throw; that is logged and returns false.
             */
            fun isResponseSuccessful(appResponse: String?): Boolean {
                return try {
                    val raw = JSONObject(appResponse ?: "").optString("response", "0")
                    val responseInt = Integer.parseInt(raw)
                    (responseInt and 4) == 4
                } catch (e: Exception) {
                    Logger.error("OneClickPaymentCheckAppCommMethod", "not able to read app response", e)
                    false
                }
            }
        }
    }

    /**
     * JSONObject.put replaces an existing key, so a repeated constraint name would keep the last
     * value.
     */
    fun toJson(): String {
        val json = JSONObject()
        getConstraints().forEach {
            json.put(it.name, it.getValue())
        }
        return json.toString()
    }

    companion object {
        /**
         * Always appends in this order: merchantAppId, sdkFlowId, sdkVersion, merchantAppVersion,
         * merchantId. A missing ObjectFactory value becomes "".
         */
        fun buildConstraints(objectFactory: ObjectFactory): MutableList<Constraint> {
            val constraints = mutableListOf<Constraint>()
            val appId = ObjectFactory.get<Any>("com.valdano.android.sdk.AppId") as String? ?: ""
            constraints.add(Constraint.MerchantAppId(appId))

            val flowId = ObjectFactory.get<Any>("flowId") as String? ?: ""
            constraints.add(Constraint.SdkFlowId(flowId))

            constraints.add(Constraint.SdkVersion())

            val baseObjectFactory = objectFactory.get(BaseObjectFactory::class.java)
            // The result is "" when no BaseObjectFactory is found or versionName is null, and
            // "unknown" when the package lookup throws. Filling in context changes the shared
            // factory for later callers.
            val version = baseObjectFactory?.let {
                try {
                    // the factory's context is taken from ObjectFactory while it is not set
                    if (it.context == null) {
                        it.context = ObjectFactory.appContext
                    }
                    val packageManager = it.context!!.packageManager
                    packageManager.getPackageInfo(it.context!!.packageName, 0).versionName
                } catch (e: Exception) {
                    "unknown"
                }
            } ?: ""
            constraints.add(Constraint.MerchantAppVersion(version))

            val merchantId = ObjectFactory.get<Any>("com.valdano.android.sdk.MerchantId") as String? ?: ""
            constraints.add(Constraint.MerchantId(merchantId))

            return constraints
        }
    }
}
