package flowversion;

import models.FlowVersion;

public final class FlowVersionParser {
    /**
     * Matching is exact and case-sensitive. "v1" or " V1" is rejected. Null throws
     * NullPointerException, and any other text throws IllegalArgumentException with the input
     * appended.
     */
    public static FlowVersion parseVersion(String s) {
        if (s == null) {
            throw new NullPointerException("Name is null");
        }
        if (s.equals("V1")) {
            return FlowVersion.V1;
        }
        if (s.equals("V2")) {
            return FlowVersion.V2;
        }
        throw new IllegalArgumentException("No enum constant com.valdano.intent.sdk.ui.b2bPg.models.enums.B2bPgFlow.".concat(s));
    }
}
