/*
 * Turns fine bill metadata into a FinesViewModel and drives the plate through the FinesPresenter
 * callbacks, logging an analytics event at each step. onShown reads metadata from the data source,
 * keeps it in the inherited meta field and attaches the view. Later pay and photo actions read
 * that stored meta, so they only act after onShown has found data. The expanded flag travels
 * through the inherited arguments Bundle: onSaveState records the live state, onRestoreState reads
 * it back, and the next onShown opens the plate to match.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import android.text.TextUtils
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsContext
import ru.pelraro.analytics.AnalyticsLogger
import ru.pelraro.analytics.AnalyticsLoggers
import ru.pelraro.config.Configuration
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.fragments.mailbox.plates.BasePlatePresenter
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale

@LogConfig(logLevel = Level.D, logTag = "FinesViewPresenterImpl")
internal class FinesViewPresenterImpl(private val view: FinesViewPresenter.FinesPresenter,
                                      private val infoProvider: PlateView.PlateDataSource,
                                      val context: Context) : BasePlatePresenter(), FinesViewPresenter {

	private val plateSkin: Configuration.GibddPlateSkin = ConfigurationRepository.from(context).configuration.gibddPlateSkin

	internal companion object {
		private const val EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED = "extra_is_fines_view_content_expanded"
		private val log = Log.getLog(FinesViewPresenterImpl::class.java)
	}

	/**
	 * Adds to the base checks that an amount is present. A blank or missing amount rejects the
	 * bill.
	 */
	override fun handleAction(meta: MetaMailRuBill): Boolean {
		return super.handleAction(meta) && !meta.amount.isNullOrBlank()
	}

	override fun onShown() {
		// meta is overwritten even when the new value is null or rejected. Later pay and photo
		// actions act on this value and do nothing if it is null.
		meta = infoProvider.plateData
		meta?.takeIf { handleAction(it) }?.let {
			val withDiscount = hasActiveDiscount(it)
			val amount = it.amount ?: return
			val amountWithDiscount = it.amountWithDiscount
			val description = it.articleKoapDescription
			val documentNumber = it.documentNumber
			val violationPlace = it.violationPlace
			val discountDeadline = formatDate(it.dateDeadlineDiscount)
			val skin = plateSkin
			val showPhotosEnabled = it.photos.isNotEmpty()
			// False unless a saved or restored state recorded the plate as expanded.
			val showExpanded = arguments.getBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, false)
			val model = FinesViewModel(withDiscount, amount, amountWithDiscount, documentNumber, description, violationPlace, discountDeadline, showPhotosEnabled, skin, showExpanded)
			trackShown(model)
		}
	}

	@Analytics
	private fun trackShown(model: FinesViewModel) {
		view.attachView(model)
		logAnalyticsEvent("FinesView_shown_Action")
	}

	/**
	 * Toggles the plate: an expanded plate is collapsed, and any other plate is expanded.
	 */
	override fun onHidden() {
		if(view.isExpanded) {
			trackCollapsed()
		} else {
			trackExpanded()
		}
	}

	@Analytics
	private fun trackExpanded() {
		view.expand()
		logAnalyticsEvent("FinesView_expanded_Action")
	}

	@Analytics
	private fun trackCollapsed() {
		view.collapse()
		logAnalyticsEvent("FinesView_collapsed_Action")
	}

	@Analytics
	override fun onFinesLoaded() {
		meta?.let {
			openPayUrl(it.paymentURL)
		}
		logAnalyticsEvent("FinesView_pay_Action")
	}

	@Analytics
	override fun onFinesEmpty() {
		meta?.let {
			view.showPhotos(it.photos)
		}
		logAnalyticsEvent("FinesView_show_photos_Action")
	}

	override fun onSaveState(out: Bundle) {
		// The live state is recorded only while the plate is visible. Otherwise the last value
		// kept in arguments is used, defaulting to false.
		if (view.isVisible)
			arguments.putBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, view.isExpanded)
		out.putBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, arguments.getBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, false))
	}

	override fun onRestoreState(state: Bundle) {
		arguments.putBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, state.getBoolean(EXTRA_IS_FINES_VIEW_CONTENT_EXPANDED, false))
	}

	// Sends the event with the plate parameters, and a second time with the message and account added
	private fun logAnalyticsEvent(event: String) {
		val params = LinkedHashMap<String, String>()
		val detailedParams = LinkedHashMap<String, String>()
		val merchantId = getMerchantId()
		detailedParams["company"] = merchantId
		params["company"] = merchantId
		val skin = getFinePlateSkin()
		detailedParams["skin"] = skin
		params["skin"] = skin
		detailedParams["messageId"] = getMessageId()
		detailedParams["account"] = getAccount()
		if (context !is AnalyticsContext) {
			val logger: AnalyticsLogger = AnalyticsLoggers.getLogger(context)
			logger.logEvent(event, params)
			logger.logEventDetails(event, detailedParams)
		}
	}

	private fun openPayUrl(finesUrl: String) {
		val additionalParameter = context.getString(R.string.pay_for_receipt_testing_get_parameter)
		// Example: with finesUrl a?b=1 and resource value c=2, the result is a?b=1&c=2. An empty
		// resource string leaves the URL unchanged.
		val url = if (TextUtils.isEmpty(additionalParameter)) finesUrl else "$finesUrl&$additionalParameter"
		view.openUrl(url)
	}

	private fun hasActiveDiscount(bill: MetaMailRuBill): Boolean {
		// A discount is active only when a discounted amount is present, a deadline is given, and
		// that deadline has not passed. A missing deadline counts as no discount.
		return !(bill.amountWithDiscount.isNullOrBlank()
			|| bill.dateDeadlineDiscount?.let { isExpired(it) } ?: true)
	}

	/**
	 * date holds Unix seconds. Example: a deadline of 1000 with the clock at 1500 seconds is
	 * expired. An unparsable value is logged and treated as not expired, which keeps the discount
	 * active.
	 */
	private fun isExpired(date: String): Boolean {
		val nowSeconds = System.currentTimeMillis() / 1000 // seconds
		return try {
			nowSeconds > date.toLong()
		} catch (nfe: NumberFormatException) {
			log.w("Parsing date failed! Source value: $date", nfe)
			false
		}
	}

	/**
	 * Converts Unix seconds to day.month.year in the default locale. Null or unparsable input
	 * gives an empty string.
	 */
	private fun formatDate(date: String?): String {
		val resultDateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
		return date?.let {
			try {
				val olddate = Date(it.toLong() * 1000)
				resultDateFormat.format(olddate)
			} catch (nfe: NumberFormatException) {
				log.w("Parsing date failed! Source value: $date", nfe)
				""
			}
		} ?: ""
	}

	override fun getTitle(): String {
		return PayFromLetterPlate.FINES_VIEW.configName
	}

	@Keep private fun getFinePlateSkin(): String {
		return plateSkin.toString()
	}

	@Keep private fun getMerchantId(): String {
		// Falls back to unknown when no metadata has been stored yet.
		return meta?.merchantId ?: "unknown"
	}

	@Keep private fun getMessageId(): String {
		return infoProvider.plateTitle
	}

	@Keep private fun getAccount(): String {
		val commonDataManager = CommonDataManager.from(context)
		val mailboxContext: MailboxContext = commonDataManager.mailboxContext
		val account: MailboxProfile = mailboxContext.profile
		return account.login
	}

}
