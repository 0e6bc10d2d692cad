package webclient

interface WebClientCallback {
    fun onUrlChanged(url: String)

    /** Called when a page fails to load, with its url, the error and the page title. */
    fun onReceivedError(url: String, error: String, title: String)
}
