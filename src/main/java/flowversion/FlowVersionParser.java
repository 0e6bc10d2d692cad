/*
 * Maps a version name to a FlowVersion by exact, case-sensitive match: null throws
 * NullPointerException, "V1" and "V2" map to their constants, and anything else, such as "v1",
 * throws IllegalArgumentException.
 */
package flowversion;

import models.FlowVersion;

public final class FlowVersionParser {
    public static FlowVersion parseVersion(String name) {
        if (name == null) {
            throw new NullPointerException("Name is null");
        }
        if (name.equals("V1")) {
            return FlowVersion.V1;
        }
        if (name.equals("V2")) {
            return FlowVersion.V2;
        }
        throw new IllegalArgumentException("No enum constant com.valdano.intent.sdk.ui.b2bPg.models.enums.B2bPgFlow.".concat(name));
    }
}
