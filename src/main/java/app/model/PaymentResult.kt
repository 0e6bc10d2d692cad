package app.model

/** What the payment web view is to do next. */
sealed class PaymentResult {
    /** A javascript: call for the web view to evaluate. */
    data class Script(val script: String) : PaymentResult()

    object ViewStateIdle : PaymentResult()

    object ViewStateBackPressed : PaymentResult()
}
