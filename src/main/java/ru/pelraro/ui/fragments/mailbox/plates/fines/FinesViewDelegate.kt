/*
 * Connects a MailViewFragment to the fines presenter. It supplies the presenter with the message's
 * bill metadata and message id. It also carries out the presenter's requests: it adds a FinesView
 * to the header, expands or collapses it, and starts the web and photo activities. The presenter
 * is built in the constructor through the Locator's MailboxComponentsFactory, and this delegate is
 * passed to it as both callback and data source. Callers check isAvailable, then call refresh to
 * build and attach the view. saveState and restoreState pass Bundles straight through to the
 * presenter.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Intent
import android.os.Bundle
import android.view.View
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.PayFromLetterPlate
import ru.pelraro.ui.fragments.mailbox.MailViewFragment
import ru.pelraro.ui.fragments.mailbox.MailboxComponentsFactory
import ru.pelraro.ui.fragments.mailbox.plates.PlateView
import ru.pelraro.ui.fragments.mailbox.plates.fines.photos.FinesPhotoActivity
import ru.pelraro.ui.webview.AuthorizedWebViewActivity
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "FinesViewDelegate")
internal class FinesViewDelegate(private val fragment: MailViewFragment) : PlateView.PlateDataSource, FinesViewPresenter.FinesPresenter {

	private val presenter: FinesViewPresenter
	private var view: FinesView? = null

	init {
		presenter = createPresenter()
	}

	/**
	 * True only when the configuration enables the fines plate and the fragment's message has bill
	 * metadata that the presenter accepts. Missing metadata gives false.
	 */
	fun isAvailable(): Boolean {
		return ConfigurationRepository.from(fragment.context).configuration.payFromLetterPlates.contains(PayFromLetterPlate.FINES_VIEW)
			&& plateData?.let { presenter.handleAction(it) } ?: false
	}

	fun refresh() {
		presenter.onShown()
	}

	/**
	 * The presenter calls this back from refresh. If the fragment has no activity, nothing is
	 * added and view stays null. Then isVisible returns false, and expand and collapse do nothing.
	 */
	override fun attachView(model: FinesViewModel) {
		val activity = fragment.activity
		if (activity == null) {
			log.w("Fragment's activity is null!")
			return
		}
		val finesView = FinesView(activity).apply {
			this.setModel(model)
			this.presenter = this@FinesViewDelegate.presenter
		}
		view = finesView
		// Index 0 puts the plate above anything already in the header.
		fragment.headerContainer.addView(finesView, 0)
	}

	override fun isVisible(): Boolean {
		return view?.visibility == View.VISIBLE
	}

	override fun isExpanded(): Boolean {
		return view?.createCollapseAnimation() ?: false
	}

	override fun expand() {
		view?.expand()
	}

	override fun collapse() {
		view?.collapse()
	}

	override fun openUrl(url: String) {
		val intent = Intent(fragment.context, AuthorizedWebViewActivity::class.java)
		intent.putExtra("extra_url", url)
		fragment.activity?.startActivity(intent)
	}

	override fun showPhotos(photos: List<String>) {
		val intent = Intent(fragment.context, FinesPhotoActivity::class.java)
		intent.putExtra("loaded_urls_extra", photos.toTypedArray())
		fragment.activity?.startActivity(intent)
	}

	override fun getPlateData() = fragment.messageContent?.mailRuBillMeta

	override fun getPlateTitle() = fragment.mailMessageId

	fun saveState(out: Bundle) {
		presenter.onSaveState(out)
	}

	fun restoreState(state: Bundle) {
		presenter.onRestoreState(state)
	}

	private fun createPresenter(): FinesViewPresenter {
		return Locator.from(fragment.context)
			.locate<MailboxComponentsFactory>(MailboxComponentsFactory::class.java)
			.createFinesPresenter(this, this, fragment.context)
	}

	companion object {
		private val log = Log.getLog(FinesViewDelegate::class.java)
	}
}
