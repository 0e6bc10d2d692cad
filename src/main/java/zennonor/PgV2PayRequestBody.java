package zennonor;

import bundle.BaseBundle;

/**
 * The V2 pay body: paymentMode and sdkContext.
 */
public final class PgV2PayRequestBody extends BaseBundle {
}
