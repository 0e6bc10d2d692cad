/*
 * Bundle subclass that adds nothing to BaseBundle, used for config.
 */
package vallatix;

import bundle.BaseBundle;

public final class ConfigHolder extends BaseBundle {
}
