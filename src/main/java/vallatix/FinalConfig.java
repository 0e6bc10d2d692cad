package vallatix;

import app.base.BaseBundle;

/**
 * Final subclass of BaseBundle that declares no members of its own.
 */
public final class FinalConfig extends BaseBundle {
}
