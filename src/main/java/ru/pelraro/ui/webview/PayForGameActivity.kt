/*
 * Hosts an authorized payment web view whose presenter gets its domain from the launching intent,
 * and handles the pickContact callback by resolving a segue from another intent extra and
 * navigating through ActivityNavigation on the main-thread executor.
 */
package ru.pelraro.ui.webview

import android.content.Context
import ru.pelraro.logic.navigation.ActivityNavigation
import ru.pelraro.logic.navigation.SegueCallback
import ru.pelraro.logic.navigation.SegueFinder
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.utils.Locator

internal class PayForGameActivity : AbstractAuthorizedWebViewActivity<WebViewPresenter>(), WebViewContract.ViewListener {

    companion object {
        private const val DOMAIN_KEY = "extra_url"
        private const val SHOW_ORDER_KEY = "extra_show_order_url"
    }

    /**
     * Delegates to buildPresenter, which returns the more specific WebViewPresenterWithView type.
     */
    override fun createPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebViewPresenter {
        return buildPresenter(context, webViewInteractor, login)
    }

    protected fun buildPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebViewPresenterWithView {
        // A missing extra fails fast here instead of giving the presenter a null domain.
        val domain = intent.getStringExtra(DOMAIN_KEY) ?: throw IllegalArgumentException("Extra url must not be null!")
        return WebViewPresenterWithView(context, webViewInteractor, this, login, domain)
    }

    override fun pickContact() {
        // The segue key is read from the intent on each call, so a missing show-order extra throws
        // at this point.
        Locator.from(context).locate(SegueFinder::class.java)
                .findSegue(intent.getStringExtra(SHOW_ORDER_KEY) ?: throw IllegalArgumentException("Extra show order url is null!"))
                .observe(Dispatchers.mainThreadExecutor(), SegueCallback(ActivityNavigation(this)))
    }
}
