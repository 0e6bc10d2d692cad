package vallatix;

import app.base.BaseBundle;

/**
 * Adds nothing to BaseBundle; unlike its siblings, this can be subclassed.
 */
public class DefaultConfig extends BaseBundle {
}
