/*
 * Matches URLs that start with the internal receipt prefix and tells its listener the receipt is
 * ready, ignoring the rest of the URL.
 */
package ru.pelraro.ui.webview.api

internal class ReceiptUrlHandler(receiver: Listener) : InternalApiHandler<ReceiptUrlHandler.Listener>(receiver) {

    companion object

    interface Listener {
        fun onReceiptReady()
    }

    override fun handle(url: String) {
        listener.onReceiptReady()
    }

    override fun getUrlPrefix(): String {
        return "internal-api://show/receipt"
    }

}
