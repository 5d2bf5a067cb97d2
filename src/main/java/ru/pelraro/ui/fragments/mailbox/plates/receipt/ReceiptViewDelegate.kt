/*
 * Bridges the mail view fragment and a receipt presenter, in both directions. The presenter gets
 * the message's bill metadata and ids from this delegate as its data source. As its view, the
 * delegate carries out the presenter's requests on the fragment: inserting a ReceiptView,
 * launching PayForReceiptActivity with a status name, opening an attachment or queuing a download.
 * The presenter is built from the fragment's context when the delegate is constructed. Saving and
 * restoring state is passed on to the presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.my.mail.R
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.attachmentsgallery.AttachPagerAdapter
import ru.pelraro.ui.attachmentsgallery.AttachmentGalleryActivity
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory
import ru.pelraro.ui.webview.PayForReceiptActivity
import ru.pelraro.ui.webview.PayForReceiptActivity.ReceiptStatus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "ReceiptViewDelegate")
class ReceiptViewDelegate(
        private val fragment: MailViewFragment) : ReceiptViewPresenter.ReceiptDataSource, ReceiptViewPresenter.ReceiptPresenter {


    /**
     * Built during construction; createPresenter passes this delegate both as the presenter's data
     * source and as its view.
     */
    private val presenter: ReceiptViewPresenter = createPresenter()
    /**
     * Stays null until setReceiptItem runs, so isVisible, isExpanded, expand and collapse report
     * false or do nothing before then.
     */
    private var  receiptView: ReceiptView? = null

    fun isReceiptAvailable(): Boolean {
        val configuration = ConfigurationRepository.from(fragment.context).configuration
        return getPlateData()?.let {
            // The && short-circuits, so handleAction is only invoked when the configuration
            // enables RECEIPT_VIEW; missing bill metadata gives false without consulting either.
            configuration.payFromLetterPlates.contains(PayFromLetterPlate.RECEIPT_VIEW) && presenter.handleAction(it)
        } ?: false
    }

    fun release() {
        presenter.onShown()
    }

    /**
     * If the fragment has no activity, nothing is added and only a warning is logged. Otherwise
     * the view goes in at index 0, ahead of any other header children.
     */
    override fun setReceiptItem(model: ReceiptViewModel, hasLawyersText: Boolean) {
        val activity = fragment.activity
        if (activity == null) {
            LOG.w("Fragment's activity is null!")
            return
        }

        val receiptView = ReceiptView(activity)
        this.receiptView = receiptView
        receiptView.setReceiptData(model)
        receiptView.presenter = presenter

        fragment.headerContainer.addView(receiptView, 0)
        if (hasLawyersText) {
            fragment.showLawyersText()
        } else {
            fragment.hideLawyersText()
        }
    }

    override fun isVisible(): Boolean = receiptView?.visibility == View.VISIBLE

    /**
     * Nothing is launched if the part id matches no attachment. If there is enough space for the
     * attachment, the pay screen gets a nested gallery intent showing only that attachment and
     * status OPEN_ATTACH_ACTIVITY. If not, it gets NO_FREE_MEMORY and no nested intent.
     */
    override fun showTitleAndSubtitle(url: String, partId: String) {
        val receiptIntent = Intent(fragment.context, PayForReceiptActivity::class.java).apply {
            putExtra("extra_url", url)
        }

        val attach = fragment.findAttachByPartId(partId)
        if (attach == null) {
            LOG.w("Receipt view attach must not be null!! Part ID: $partId")
            return
        }

        val status = if (MailViewFragment.isAttachSpaceEnough(fragment.headerInfo.accountName, attach, fragment.context)) {
            val attachIntent = Intent(fragment.context, AttachmentGalleryActivity::class.java).apply {
                putExtra("visible_attachments", AttachPagerAdapter.AttachHolder(attach, null, true))
                putExtra("attachments_count", 1)
                putExtra("mail_id", fragment.headerInfo.mailMessageId)
                putExtra("mail_account", fragment.headerInfo.accountName)
                putExtra("folder_id", fragment.headerInfo.folderId)
                putExtra("from", fragment.messageContent?.from)
            }
            receiptIntent.putExtra("extra_show_receipt_intent", attachIntent)

            ReceiptStatus.OPEN_ATTACH_ACTIVITY
        } else {
            ReceiptStatus.NO_FREE_MEMORY
        }
        // The status travels as the enum constant's name string, not as the enum value.
        receiptIntent.putExtra("extra_receipt_status", status.name)
        fragment.activity?.startActivity(receiptIntent)
    }

    /**
     * Sends DOWNLOAD_RECEIPT together with the receipt link, and no attachment lookup is done
     * here.
     */
    override fun showWarning(url: String, linkReceipt: String) {
        val receiptIntent = Intent(fragment.context, PayForReceiptActivity::class.java).apply {
            putExtra("extra_url", url)
        }

        receiptIntent.putExtra("extra_receipt_status", ReceiptStatus.DOWNLOAD_RECEIPT.name)
        receiptIntent.putExtra("extra_link_receipt", linkReceipt)

        fragment.activity?.startActivity(receiptIntent)
    }

    /**
     * Logs and does nothing when the part id matches no attachment.
     */
    override fun showReceiptId(partId: String) {
        val attach = fragment.findAttachByPartId(partId)
        if (attach == null) {
            LOG.w("Receipt view attach must not be null!! Part ID: $partId")
            return
        }

        fragment.openAttachment(attach, 0)
    }

    /**
     * Queues a system download of the URL, with a notification shown while running and after it
     * completes. Without a context, nothing is queued.
     */
    override fun showError(url: String) {
        val downloadManager = fragment.context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        downloadManager?.enqueue(DownloadManager.Request(Uri.parse(url))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED))
    }

    /**
     * Returns the view's content-overflow check, or false when no view exists.
     */
    override fun isExpanded(): Boolean = receiptView?.isContentOverflowing() ?: false

    override fun expand() {
        receiptView?.expand()
    }

    override fun collapse() {
        receiptView?.collapse()
    }

    override fun onBack() {
        val lawyersText = fragment.bodyContainer.findViewById<View>(R.id.receipt_view_lawyers_text)
        lawyersText.visibility = View.GONE
    }

    /**
     * Answers come straight from the fragment. Plate data is null when the fragment has no message
     * content or the content has no bill metadata.
     */
    override fun getPlateData(): MetaMailRuBill? = fragment.messageContent?.mailRuBillMeta

    override fun getPlateTitle(): String? = fragment.mailMessageId

    override fun getReceiptId(): String = fragment.account

    /**
     * Must be paired with restoreState through the fragment's state Bundle so the presenter can
     * rebuild its state.
     */
    fun saveState(out: Bundle) {
        presenter.onSaveState(out)
    }

    fun restoreState(state: Bundle) {
        presenter.onRestoreState(state)
    }

    /**
     * Looks up MailboxComponentsFactory through the Locator tied to the fragment's context.
     */
    private fun createPresenter(): ReceiptViewPresenter {
        return Locator
                .from(fragment.context)
                .locate(MailboxComponentsFactory::class.java)
                .createReceiptPresenter(this,
                        this,
                        fragment.context)
    }


    companion object {
        private val LOG = Log.getLog(ReceiptViewDelegate::class.java)
    }
}
