/*
 * Connects a mail view fragment to the mobile payment plate. It reads the bill meta from the
 * fragment's message content, owns the presenter built by MailboxComponentsFactory, and creates
 * and inserts the plate view when the presenter asks for it. The presenter gets this delegate both
 * as its view callback and as its data source, so expand, collapse, visibility checks and opening
 * the payment page all come back through here. Save and restore calls from the fragment go
 * straight to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "MobilesPaymentViewDelegate")
class MobilesPaymentViewDelegate(private val fragment: MailViewFragment) :
        PlateView.PlateDataSource, MobilesPaymentViewPresenter.MobilesPaymentPresenter {


    private val presenter: MobilesPaymentViewPresenter
    private var view: MobilesPaymentView? = null
    /**
     * False when the message has no bill meta, when the configuration does not list this plate, or
     * when the presenter rejects the meta.
     */
    val isAvailable: Boolean
        get() {
            val configuration = ConfigurationRepository.from(fragment.context).configuration
            val meta = plateData ?: return false
            return configuration.payFromLetterPlates.contains(PayFromLetterPlate.MOBILES_PAYMENT_VIEW) && presenter.handleAction(meta)
        }

    init {
        presenter = createPresenter()
    }

    override fun getPlateData(): MetaMailRuBill? {
        return fragment.messageContent?.mailRuBillMeta
    }

    override fun isVisible(): Boolean {
        return view?.visibility == View.VISIBLE
    }

    override fun getPlateTitle(): String {
        return fragment.mailMessageId
    }

    /**
     * The presenter's onShown rebuilds the model and calls attachView only when the meta is valid.
     */
    fun refreshPresenter() {
        presenter.onShown()
    }

    /**
     * With no view attached this is false, so the plate is treated as collapsed.
     */
    override fun isExpanded(): Boolean {
        return view?.createCollapseAnimation() ?: false
    }

    override fun expand() {
        view?.expand()
    }

    override fun collapse() {
        view?.collapse()
    }

    override fun attachView(model: MobilesPaymentViewModel) {
        val activity = fragment.activity
        if (activity == null) {
            log.w("Fragment's activity is null!")
            return
        }

        // The model is bound before the presenter is set, and index 0 puts the plate above the
        // other children of the header.
        val paymentView = MobilesPaymentView(activity)
        paymentView.setModel(model)
        paymentView.presenter = presenter
        view = paymentView
        fragment.headerContainer.addView(paymentView, 0)
    }


    override fun showPhoneNumber(url: String) {
        val newIntent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
        newIntent.putExtra("extra_url", url)
        fragment.activity?.startActivity(newIntent)
    }

    private fun createPresenter(): MobilesPaymentViewPresenter {
        return Locator.from(fragment.context)
                .locate(MailboxComponentsFactory::class.java)
                .createMobilesPaymentPresenter(this, this, fragment.context)
    }

    fun restoreState(out: Bundle) {
        presenter.onRestoreState(out)
    }

    fun saveState(outState: Bundle) {
        presenter.onSaveState(outState)
    }

    companion object {
        private val log = Log.getLog(MobilesPaymentViewDelegate::class.java)
    }

}
