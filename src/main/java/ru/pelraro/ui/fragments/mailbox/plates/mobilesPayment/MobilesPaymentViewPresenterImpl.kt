/*
 * Decides whether a bill meta can be shown as a mobile payment plate, builds the plate model from
 * it and logs analytics for each user action. onShown reads the meta from the data source, stores
 * it in the inherited meta field and asks the view callback to attach the plate. Later clicks use
 * that stored meta for the payment URL and the merchant id. The expanded flag lives in the
 * inherited arguments bundle: onSaveState and onRestoreState write it, and onShown reads it.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MobilesPaymentViewPresenterImpl")
class MobilesPaymentViewPresenterImpl(private val view: MobilesPaymentViewPresenter.MobilesPaymentPresenter,
                                      private val infoProvider: PlateView.PlateDataSource,
                                      val context: Context) : BasePlatePresenter(), MobilesPaymentViewPresenter {

    override fun handleAction(meta: MetaMailRuBill): Boolean {
        val isValid = super.handleAction(meta)
        // Besides the base checks, the threshold, phone and logo must each be non-blank; for
        // example, a meta whose phone is "  " is rejected.
        return if (!isValid) false else !(meta.rechargeThreshold.isNullOrBlank() || meta.phone.isNullOrBlank() || meta.providerLogo.isNullOrBlank())
    }

    override fun onShown() {
        meta = infoProvider.plateData
        meta?.let {
            if (!handleAction(it)) {
                return
            }

            // handleAction has already checked these, but the elvis returns give the compiler
            // non-null values for the model.
            val rechargeThreshold = it.rechargeThreshold ?: return
            val phoneNumber = it.phone ?: return
            val providerLogoUrl = it.providerLogo ?: return
            val isExpanded: Boolean = arguments.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false)
            sendShownAnalytics(MobilesPaymentViewModel(rechargeThreshold, phoneNumber, providerLogoUrl, isExpanded))
        }
    }

    @Analytics
    private fun sendShownAnalytics(model: MobilesPaymentViewModel) {
        view.attachView(model)
        logAnalytic("MobilesPaymentView_shown_Action")
    }

    override fun onHidden() {
        // Toggles the plate: an expanded plate is collapsed and a collapsed one is expanded, and
        // each logs its own event.
        if(view.isExpanded()) {
            sendCollapsedAnalytics()
        } else {
            sendExpandedAnalytics()
        }
    }

    @Analytics
    private fun sendExpandedAnalytics() {
        view.expand()
        logAnalytic("MobilesPaymentView_expanded_Action")
    }

    @Analytics
    private fun sendCollapsedAnalytics() {
        view.collapse()
        logAnalytic("MobilesPaymentView_collapsed_Action")
    }

    @Analytics
    override fun onPaymentLoaded() {
        meta?.let {
            view.showPhoneNumber(it.paymentURL)
        }
        // Logged even when meta is null and no page was opened.
        logAnalytic("MobilesPaymentView_refill_Action")
    }

    // Reports the action with the merchant, message and account parameters.
    private fun logAnalytic(action: String) {
        val analyticsContext = context
        val params = linkedMapOf<String, String>()
        val extendedParams = linkedMapOf<String, String>()
        val merchantId = getMerchantId()
        extendedParams["company"] = merchantId
        params["company"] = merchantId
        extendedParams["messageId"] = getMessageId()
        // A null login is written as the text "null".
        extendedParams["account"] = getAccount().toString()
        // Events are sent only when the context is not an AnalyticsContext; the basic params carry
        // only the company, and the extended params add the message id and account.
        if (analyticsContext !is AnalyticsContext) {
            val analytics = AnalyticsLoggers.getAnalytics(analyticsContext)
            analytics.logEvent(action, params)
            analytics.logExtendedEvent(action, extendedParams)
        }
    }

    override fun onSaveState(out: Bundle) {
        // The current state is recorded only while the plate is visible; otherwise the last stored
        // value is saved, or false if none was stored.
        if (view.isVisible()) {
            arguments.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, view.isExpanded())
        }
        out.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, arguments.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false))
    }

    override fun onRestoreState(state: Bundle) {
        // The restored flag is what the next onShown passes as showExpanded.
        arguments.putBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, state.getBoolean(EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED, false))
    }

    override fun getTitle(): String {
        return PayFromLetterPlate.MOBILES_PAYMENT_VIEW.configName
    }

    @Keep
    private fun getMerchantId(): String {
        // Returns "unknown" when no meta has been loaded or it has no merchant id.
        return meta?.merchantId ?: "unknown"
    }

    @Keep
    private fun getMessageId(): String {
        return infoProvider.plateTitle
    }

    @Keep
    private fun getAccount(): String? {
        return CommonDataManager.from(context).mailboxContext.profile.login
    }

    companion object {
        private const val EXTRA_IS_MOBILES_PAYMENT_VIEW_CONTENT_EXPANDED = "extra_is_mobiles_payment_view_content_expanded"
    }
}
