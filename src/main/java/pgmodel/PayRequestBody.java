package pgmodel;

import bundle.BaseBundle;

/**
 * The V1 pay body: request (the Base64 payload) and sdkContext.
 */
public final class PayRequestBody extends BaseBundle {
}
