/*
 * Connects a mail view fragment to an abandoned-cart presenter, which it obtains from
 * MailboxComponentsFactory, passing this object as both the presenter's callback target and its
 * plate data source. The presenter pushes a model back through attachView. attachView builds an
 * AbandonedCartView, gives it the same presenter and inserts it into the fragment header. Later
 * visibility and expand/collapse calls go through that view and do nothing until it exists. Cart
 * actions either follow a segue resolved from a URL or start PayForGameActivity, and saved state
 * is passed through to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.pelraro.arbiter.FailOnErrorObserver
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.navigation.Segue
import ru.pelraro.logic.navigation.SegueFinder
import ru.pelraro.logic.navigation.ContextNavigation
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.webview.PayForGameActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "AbandonedCartViewDelegate")
class AbandonedCartViewDelegate(private val fragment: MailViewFragment) : AbandonedCartViewPresenter.AbandonedCartPresenter, PlateView.PlateDataSource {

    /**
     * Built eagerly during construction, so fragment.context is read at that moment.
     */
    private val presenter: AbandonedCartViewPresenter = createPresenter()
    private var view: AbandonedCartView? = null

    private fun createPresenter(): AbandonedCartViewPresenter {
        return Locator.from(fragment.context).locate(MailboxComponentsFactory::class.java).createAbandonedCartPresenter(this, this, fragment.context)
    }

    val isCartAvailable: Boolean
        get() {
            val provider = ConfigurationRepository.from(fragment.context)
            val configuration = provider.configuration
            val bill = plateData
            return bill?.let {
                // True only when bill metadata is present, the plate is enabled in configuration,
                // and handleAction accepts the bill. && skips handleAction when the plate is
                // disabled, and a null bill yields false.
                configuration.payFromLetterPlates.contains(PayFromLetterPlate.ABANDONED_CART_VIEW) && presenter.handleAction(it)
            } ?: false
        }

    fun hideCart() {
        presenter.onShown()
    }

    override fun attachView(model: AbandonedCartViewModel) {
        val activity = fragment.activity
        // Without an activity no view is created, so view stays null and the plate queries below
        // report not visible and not expanded.
        if (activity == null) {
            LOG.w("Fragment's activity is null!")
            return
        }
        val view = AbandonedCartView(activity).apply {
            setContent(model)
            presenter = this@AbandonedCartViewDelegate.presenter
        }
        this.view = view
        // Index 0 places the cart before any other header children.
        fragment.headerContainer.addView(view, 0)
    }

    override fun isVisible(): Boolean {
        // The local copy lets the nullable var be smart-cast.
        val view = view
        return view != null && view.visibility == View.VISIBLE
    }

    override fun isExpanded(): Boolean {
        return view?.isContentExpanded() ?: false
    }

    override fun expand() {
        view?.expand()
    }

    override fun collapse() {
        view?.collapse()
    }

    override fun getPlateData(): MetaMailRuBill? {
        val content = fragment.messageContent
        return content?.mailRuBillMeta
    }

    override fun getPlateTitle(): String {
        return fragment.mailMessageId
    }

    override fun openCart(url: String) {
        val context = fragment.context
        // With no context nothing happens. Otherwise the segue for the URL is looked up and its
        // result is delivered on the main thread to NavigationResultCallback.
        context?.let {
            val locator = Locator.from(it)
            locator.locate(SegueFinder::class.java)
                    .findSegue(url)
                    .observe(Dispatchers.mainThreadExecutor(), NavigationResultCallback(it))
        }
    }

    override fun openCartItem(url: String, showOrderUrl: String) {
        val intent = Intent(fragment.context, PayForGameActivity::class.java).apply {
            putExtra("extra_url", url)
            putExtra("extra_show_order_url", showOrderUrl)
        }
        // The activity is not started when the fragment has no activity.
        fragment.activity?.startActivity(intent)
    }

    fun saveState(out: Bundle) {
        presenter.onSaveState(out)
    }

    fun restoreState(state: Bundle) {
        presenter.onRestoreState(state)
    }

    private class NavigationResultCallback constructor(private val context: Context) : FailOnErrorObserver<Segue>() {
        override fun onDone(result: Segue) {
            result.perform(ContextNavigation(context))
        }
    }

    companion object {
        private val LOG = Log.getLog(AbandonedCartViewDelegate::class.java)
    }
}
