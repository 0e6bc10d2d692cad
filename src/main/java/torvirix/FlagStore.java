/*
 * A BaseBundle whose isAvailable reads the "available" entry, treating a missing value as false.
 */
package torvirix;

import bundle.BaseBundle;

public final class FlagStore extends BaseBundle {

  public final boolean isAvailable() {
    final Boolean storedValue = (Boolean) get("available");
    if (storedValue == null) {
      return false;
    }
    return storedValue;
  }

}
