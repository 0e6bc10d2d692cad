package models;

/** The payment flow that B2bPgActivity runs: V1 (getImplicitIntent) or V2 (startTransaction). */
public enum FlowVersion {
    V1, V2
}
