/*
 * Decides whether a bill from the plate data source is complete enough to show, builds the receipt
 * model and hands it to the receipt view. It handles the view's expand toggle, pay, show-receipt
 * and find-out-more actions. Each action except the toggle branches on whether the bill carries an
 * attach id or a receipt link, and each ends with analytics logging. The expanded state is kept in
 * the arguments bundle under one key: onShown reads it, onSaveState copies it out and
 * onRestoreState writes it back. A per-receipt preference records whether the hint was dismissed,
 * which the pay action sets.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.annotation.Keep
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.helpers.HelperType
import ru.pelraro.logic.plates.PlateFactory
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewPresenterImpl")
class ReceiptViewPresenterImpl(private val view: ReceiptViewPresenter.ReceiptPresenter,
                               private val receiptInfoProvider: ReceiptViewPresenter.ReceiptDataSource,
                               val context: Context) : BasePlatePresenter(), ReceiptViewPresenter {

    companion object {
        private val LOG = Log.getLog(ReceiptViewPresenterImpl::class.java)
    }

    // The bill is shown only with an amount, a receiver and either an attach id or a receipt link.
    override fun handleAction(meta: MetaMailRuBill): Boolean {
        // The base plate check runs first, and its result is combined with the field check below.
        val isPlateValid = super.handleAction(meta)
        // Each step becomes null unless its field is non-blank. For example, with amount "10",
        // receiver "X", attachId "" and linkReceipt "u", the attachId step yields null, so the
        // result falls through to the linkReceipt check and becomes true.
        val isDataValid = meta.amount?.isNotBlank().takeIf { it ?: false }
                ?.let { meta.receiver?.isNotBlank().takeIf { it ?: false }}
                ?.let { meta.attachId?.isNotBlank().takeIf { it ?: false }
                        ?: meta.linkReceipt?.isNotBlank() }
        // Elvis binds tighter than &&, so a null field check counts as false.
        return isPlateValid && isDataValid ?: false
    }

    override fun onShown() {
        // meta is re-read from the data source on every show, so the later actions use the latest
        // bill.
        meta = receiptInfoProvider.plateData
        meta?.let { meta ->
            if (!handleAction(meta)) {
                // An incomplete bill returns here, and the view is not bound.
                return
            }
            meta.amount?.let {
                amount ->
                val period = meta.period
                val payer = meta.payer
                meta.receiver?.let {
                    receiver ->
                    val enableReceiptButton = meta.attachId != null || meta.linkReceipt != null
                    val buttonText = if (meta.attachId != null) {
                        R.string.receipt_view_show_receipt
                    } else {
                        R.string.receipt_view_download_receipt
                    }
                    // This key is shared with onSaveState and onRestoreState; it defaults to
                    // collapsed when nothing was saved.
                    val isExpanded = arguments.getBoolean("extra_is_receipt_view_content_expanded", false)
                    // The model's fields are filled by position, in the order its constructor
                    // takes them.
                    bindReceipt(ReceiptViewModel(amount, receiver, period, payer, enableReceiptButton, buttonText, isExpanded))
                }
            }
        }
    }

    @Analytics
    private fun bindReceipt(model: ReceiptViewModel) {
        // The view receives the model together with the hint decision, made from the preference
        // and the stored helper state.
        view.setReceiptItem(model, shouldShowHint())
        // billParams carries only the company, while billOptionsParams adds the message id and the
        // account login for the detailed event.
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        // Events are logged only when the context does not implement AnalyticsContext.
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_shown_Action", billParams)
                logEventDetails("ReceiptView_shown_Action", billOptionsParams)
            }
        }
    }

    /**
     * This tap toggles the content: it collapses when already expanded and expands otherwise.
     */
    override fun onHidden() {
        if (view.isExpanded()) {
            collapse()
        } else {
            expand()
        }
    }

    @Analytics
    private fun expand() {
        view.expand()
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_expanded_Action", billParams)
                logEventDetails("ReceiptView_expanded_Action", billOptionsParams)
            }
        }
    }

    @Analytics
    private fun collapse() {
        view.collapse()
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_collapsed_Action", billParams)
                logEventDetails("ReceiptView_collapsed_Action", billOptionsParams)
            }
        }
    }

    @Analytics
    override fun onReceiptLoaded() {
        // The bill's paymentURL is opened, then the view goes back, then the hint is marked as
        // shown.
        meta?.let { meta ->
            openReceiptLink(meta.paymentURL, meta.attachId, meta.linkReceipt)
            view.onBack()
            // After this, shouldShowHint returns false for this receipt id.
            saveHintShown()
        }
        // This runs even when meta is null; the company is then reported as "unknown".
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_pay_Action", billParams)
                logEventDetails("ReceiptView_pay_Action", billOptionsParams)
            }
        }
    }

    @Analytics
    override fun onReceiptEmpty() {
        meta?.let { meta ->
            val attachId = meta.attachId
            val linkReceipt = meta.linkReceipt

            // The attach id takes priority over the receipt link, the same order used to choose
            // the button text in onShown.
            if (attachId != null) {
                view.showReceiptId(attachId)
            } else if (linkReceipt != null) {
                view.showError(linkReceipt)
            } else {
                LOG.w("Neither linkReceipt nor partId is presented in the MailRuBillMeta!")
            }
        }
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        // The form is "show" for an attach id and "download" otherwise, which matches the button
        // label the user saw.
        getShowReceiptForm().let {
            form -> billOptionsParams["form"] = form
            billParams["form"] = form
        }
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_show_receipt_Action", billParams)
                logEventDetails("ReceiptView_show_receipt_Action", billOptionsParams)
            }
        }
    }

    @Analytics
    override fun onRetryClicked() {
        // This uses the bill's detailedURL, whereas the pay action uses paymentURL.
        meta?.let { meta ->
            openReceiptLink(meta.detailedURL, meta.attachId, meta.linkReceipt)
        }
        val billParams = mutableMapOf<String, String>()
        val billOptionsParams = mutableMapOf<String, String>()
        val account = getMerchantId()
        billOptionsParams["company"] = account
        billParams["company"] = account
        billOptionsParams["messageId"] = getMessageId()
        billOptionsParams["account"] = getAccount().toString()
        if (context !is AnalyticsContext) {
            with(AnalyticsLoggers.getLogger(context)) {
                logEvent("ReceiptView_find_out_more_Action", billParams)
                logEventDetails("ReceiptView_find_out_more_Action", billOptionsParams)
            }
        }
    }

    override fun onSaveState(out: Bundle) {
        // The stored value is refreshed only while the view is visible; otherwise the last stored
        // state is carried forward into the saved bundle.
        if (view.isVisible()) {
            arguments.putBoolean("extra_is_receipt_view_content_expanded", view.isExpanded())
        }
        out.putBoolean("extra_is_receipt_view_content_expanded",
                arguments.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun onRestoreState(state: Bundle) {
        // The value is written back into arguments so that the next onShown reads the restored
        // state.
        arguments.putBoolean("extra_is_receipt_view_content_expanded",
                state.getBoolean("extra_is_receipt_view_content_expanded", false))
    }

    override fun getTitle() = PayFromLetterPlate.RECEIPT_VIEW.configName

    private fun openReceiptLink(url: String, attachId: String?, linkReceipt: String?) {
        var url = url
        val attachPurchaseForReceiptTestingParameter = context
                .getString(R.string.pay_for_receipt_testing_get_parameter)
        if(!TextUtils.isEmpty(attachPurchaseForReceiptTestingParameter)) {
            // With url "a?x=1" and a resource value "y=2", the result is "a?x=1&y=2"; the "&"
            // assumes the url already has a query.
            url = url + "&" + attachPurchaseForReceiptTestingParameter
        }
        // The url goes to a different view method depending on whether an attach id or a receipt
        // link exists; if neither exists, only a warning is logged.
        if (attachId != null) {
            view.showTitleAndSubtitle(url, attachId)
        } else if (linkReceipt != null) {
            view.showWarning(url, linkReceipt)
        } else {
            LOG.w("Neither linkReceipt nor partId is presented!")
        }
    }

    private fun shouldShowHint(): Boolean {
        // The preference defaults to true, so a receipt that was never dismissed asks for the
        // hint.
        val shouldShowHintByPreference = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(preferenceKey, true)
        val configProvider = PlateFactory.from(context)
        val helperState = configProvider.configurationStorage
                .loadHelper(HelperType.RECEIPT_VIEW_HELPER.index)
        // With no stored helper, the preference alone decides. With a stored helper, the hint
        // shows only when both the preference is true and the helper's state is false.
        return shouldShowHintByPreference && if (helperState == null) {
            true
        } else {
            helperState.state == false
        }
    }

    private fun saveHintShown() {
        // apply writes the preference asynchronously, but the in-memory value is updated at once
        // for the next read.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(preferenceKey, false)
                .apply()
    }

    @Keep
    private fun getMerchantId() = meta?.merchantId ?: "unknown"

    @Keep
    private fun getMessageId(): String = receiptInfoProvider.plateTitle

    @Keep
    private fun getShowReceiptForm(): String = if (meta?.attachId != null) "show" else "download"

    @Keep
    private fun getAccount() = CommonDataManager.from(context).mailboxContext.profile.login

    /**
     * The key is suffixed with the receipt id, so dismissing the hint affects only that one
     * receipt.
     */
    private val preferenceKey: String
        get() = "pref_receipt_view_text_for_lawyers_" + receiptInfoProvider.receiptId
}
