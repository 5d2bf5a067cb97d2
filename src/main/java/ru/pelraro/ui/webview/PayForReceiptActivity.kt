/*
 * Hosts an authorized web view for paying a receipt, and on the pickContact callback chooses one
 * of three actions from a status string in the launching intent. It either shows an error dialog,
 * starts an Intent carried as a parcelable extra, or enqueues a download of a URL extra through
 * DownloadManager. Every extra is read from the intent again on each access instead of being
 * cached.
 */
package ru.pelraro.ui.webview

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.my.mail.R
import ru.pelraro.uikit.dialog.AlertDialogBuilder

internal class PayForReceiptActivity : AbstractAuthorizedWebViewActivity<WebViewPresenter>(), WebViewContract.ViewListener {

    /**
     * The status extra must hold one of these constant names exactly, because headerInfoExtra
     * parses it with valueOf.
     */
    enum class ReceiptStatus {
        NO_FREE_MEMORY,
        OPEN_ATTACH_ACTIVITY,
        DOWNLOAD_RECEIPT
    }

    companion object {
        private const val DOMAIN_KEY = "extra_url"
        private const val CURRENT_ACCOUNT_KEY = "extra_link_receipt"
        private const val EXTRA_RECEIPT_STATUS = "extra_receipt_status"
        private const val SHOW_RECEIPT_KEY = "extra_show_receipt_intent"
    }

    override fun createPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebViewPresenter {
        return buildPresenter(context, webViewInteractor, login)
    }

    protected fun buildPresenter(context: Context, webViewInteractor: WebViewInteractor, login: String): WebViewPresenterWithView {
        val domain = intent.getStringExtra(DOMAIN_KEY) ?: throw IllegalArgumentException("Extra url must not be null!")
        return WebViewPresenterWithView(context, webViewInteractor, this, login, domain)
    }

    override fun pickContact() {
        // The when covers all three constants, so every valid status leads to exactly one action.
        when (headerInfoExtra) {
            ReceiptStatus.NO_FREE_MEMORY -> isErrorPush()
            ReceiptStatus.OPEN_ATTACH_ACTIVITY -> startActivity(domain)
            ReceiptStatus.DOWNLOAD_RECEIPT -> downloadReceipt(getLinkReceiptExtra())
        }
    }

    private val headerInfoExtra: ReceiptStatus
        get() {
            val status = intent.getStringExtra(EXTRA_RECEIPT_STATUS)
            // valueOf is case-sensitive, so a missing value or one like "download_receipt" throws
            // instead of falling back to a default.
            return ReceiptStatus.valueOf(status)
        }

    /**
     * Returns the Intent stored under SHOW_RECEIPT_KEY; it is nullable, and this getter does not
     * check for null.
     */
    private val domain: Intent?
        get() = intent.getParcelableExtra(SHOW_RECEIPT_KEY)

    private fun getLinkReceiptExtra(): String = intent.getStringExtra(CURRENT_ACCOUNT_KEY)

    private fun isErrorPush() {
        // The positive button is given no click handler.
        AlertDialogBuilder(this).setMessage(getString(R.string.mailbox_mailcontent_attach_sd_card_is_not_ready)).setTitle(R.string.app_name).setPositiveButton(R.string.ok, null).show()
    }

    private fun downloadReceipt(url: String) {
        // If the download service cannot be obtained, the request is skipped without telling the
        // user.
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
        if (dm != null) {
            // The notification stays visible while the download runs and after it completes.
            val downloadRequest = DownloadManager.Request(Uri.parse(url)).setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            dm.enqueue(downloadRequest)
        }
    }

}
