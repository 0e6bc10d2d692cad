package state

/** The web flow's state for this process: the params of OTP events and the last view result. */
object WebState {
    @Volatile
    var eventParams: Map<String, Any?>? = null

    @Volatile
    var viewResult: String? = null
        private set

    fun setViewResultValue(value: String) {
        viewResult = value
    }
}
