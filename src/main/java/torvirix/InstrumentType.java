package torvirix;

/**
 * Bijective map from the Type names to their corresponding integer type values.
 */
public final class InstrumentType {
  /**
   * Exact, case-sensitive match. UNKNOWN is a real name mapping to 3. Other names throw.
   */
  public static int typeFromName(final String name) {
    if (name == null) {
      throw new NullPointerException("Name is null");
    }
    if (name.equals("UNKNOWN")) {
      return 3;
    }
    if (name.equals("CONSENT_INTENT")) {
      return 1;
    }
    if (name.equals("SAVED_INSTRUMENTS")) {
      return 2;
    }
    throw new IllegalArgumentException(
        "No enum constant com.valdano.intent.sdk.network.models.getInstruments.GetInstrumentsResponseNetwork.Type.".concat(name) );
  }

}
