package data

/**
 * The branch of a saved-instruments response: InstrumentType's values 1 (CONSENT_INTENT),
 * 2 (SAVED_INSTRUMENTS) and 3 (UNKNOWN) become 0, 1 and 2.
 */
object ResponseKind {
    fun fromIndex(kind: Int): Int = kind - 1
}
