/*
 * Declares a final BaseBundle subtype that adds no members of its own.
 */
package torvirix;

import bundle.BaseBundle;

public final class InstrumentStore extends BaseBundle {

}
