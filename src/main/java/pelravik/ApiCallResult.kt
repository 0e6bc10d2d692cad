package pelravik

/** The outcome of one HTTP call; code -1 means that no HTTP status was received. */
data class ApiCallResult(val code: Int, val body: String, val success: Boolean)
