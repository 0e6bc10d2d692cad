package app.payment

import core.ObjectFactory
import flowversion.B2bPgV2RequestInternal

/** What the V2 pay call and the user-mapping fetch read from their view model. */
internal interface PgPaymentCall {
    val objectFactory: ObjectFactory
    val request: B2bPgV2RequestInternal
}
