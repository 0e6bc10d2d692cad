/*
 * Non-final bundle subclass that adds nothing, used for web view results.
 */
package vallatix;

import bundle.BaseBundle;

public class WebViewResult extends BaseBundle {
}
