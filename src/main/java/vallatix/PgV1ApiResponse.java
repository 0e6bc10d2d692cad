/*
 * Bundle subclass that adds nothing to BaseBundle, used for PG v1 responses.
 */
package vallatix;

import bundle.BaseBundle;

public final class PgV1ApiResponse extends BaseBundle {
}
