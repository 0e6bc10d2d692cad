/*
 * Each constraint is a named value that BridgeMethod.toJson writes as one JSON key. The base class
 * stores the value, and most subtypes override getValue to return their own typed copy or a fixed
 * value.
 */
package app.bridge

sealed class Constraint(
    val name: String,
    private val value: Any?
) {
    /**
     * The base class returns the stored value; only LoggedIn relies on this, so it alone sends its
     * real boolean.
     */
    open fun getValue(): Any? = value

    class LoggedIn(loggedIn: Boolean) : Constraint("loggedIn", loggedIn)

    class SinglePaymentInstrumentAvailable(available: Boolean) : Constraint("singlePaymentInstrumentAvailable", available) {
        /**
         * Ignores the constructor argument, so it always serializes as true; the three classes
         * below do the same.
         */
        override fun getValue(): Any = true
    }

    class LinkedUpiBankAccount(available: Boolean) : Constraint("linkedUpiBankAccount", available) {
        override fun getValue(): Any = true
    }

    class SingleMandateSupportedAccountAvailable(available: Boolean) : Constraint("singleMandateSupportedAccountAvailable", available) {
        override fun getValue(): Any = true
    }

    class RecurringMandateSupportedAccountAvailable(available: Boolean) : Constraint("recurringMandateSupportedAccountAvailable", available) {
        override fun getValue(): Any = true
    }

    class HashedPhoneNumber(private val constraintValue: String) : Constraint("hashedPhoneNumber", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    class SubEntityId(private val constraintValue: String) : Constraint("subEntityId", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    /**
     * A Long, so toJson writes it as a JSON number, not a string.
     */
    class RequiredAmountInPaise(private val constraintValue: Long) : Constraint("requiredAmountInPaise", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    class MerchantAppId(private val constraintValue: String) : Constraint("merchantAppId", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    class SdkFlowId(private val constraintValue: String) : Constraint("sdkFlowId", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    /**
     * Takes no argument; the superclass value and the override hold the same literal, so either
     * path yields one fixed version string.
     */
    class SdkVersion : Constraint("sdkVersion", "4.0.0") {
        private val constraintValue = "4.0.0"
        override fun getValue(): Any = constraintValue
    }

    class MerchantAppVersion(private val constraintValue: String) : Constraint("merchantAppVersion", constraintValue) {
        override fun getValue(): Any = constraintValue
    }

    class MerchantId(private val constraintValue: String) : Constraint("merchantId", constraintValue) {
        override fun getValue(): Any = constraintValue
    }
}
