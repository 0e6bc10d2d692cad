package zennonor;

import bundle.BaseBundle;

/**
 * The V2 pay answer: paymentModeType, intentUrl or redirectUrl.
 */
public final class PgV2ApiResponse extends BaseBundle {
}
