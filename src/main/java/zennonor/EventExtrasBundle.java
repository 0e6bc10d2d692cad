/*
 * Final BaseBundle subclass with an empty body, so all behavior comes from BaseBundle.
 */
package zennonor;

import bundle.BaseBundle;

public final class EventExtrasBundle extends BaseBundle {
}
