/*
 * Shows one fine photo and is driven by a FinePhotoPresenter. The fragment starts the load once
 * its view exists, cancels it when the view is destroyed and forwards the save, save-as and share
 * menu actions. The presenter calls back into showPreview, showMessage, clear and showFile.
 * Save-as runs in two steps: clear starts a folder browser through the access provider, and the
 * chosen folder returns in onRequestResult, which hands it to presenter.saveTo.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.annotation.StringRes
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.my.mail.R

import java.io.File


import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.EmptyHolder
import ru.pelraro.logic.share.MailFileProvider
import ru.pelraro.ui.MailFileBrowserActivity
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent

class FinesPhotoFragment : MailboxBaseFragment(), PhotoView.PhotoPickerListener {
    /**
     * Each access looks the view up again and needs the fragment's view, so these work only
     * between onCreateView and onDestroyView.
     */
    private val progress: android.widget.ProgressBar get() = view!!.findViewById(R.id.progress)
    private val image: ru.pelraro.ui.fragments.view.CropTransformerView get() = view!!.findViewById(R.id.image)

    private lateinit var presenter: PhotoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setHasOptionsMenu(true)

        // The presenter is created only when a context is available, and later lifecycle methods
        // assume it was.
        context?.let {
            presenter = FinePhotoPresenter(this, SavingPhotoDelegateImpl(this), it)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fines_photo_fragment, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The URL argument set by newInstance is required; without it the fragment fails here.
        presenter.loadImage(arguments?.getString(URL_EXTRA)
                ?: throw IllegalArgumentException("You have to pass URL extra!"))
    }

    override fun onDestroyView() {
        // Loading is cancelled before the view is torn down, so it stops together with the view.
        presenter.cancelLoading()

        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.fines_photo_menu, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.toolbar_action_save_photo -> {
                presenter.saveToDownloads()
            }

            R.id.toolbar_action_save_as -> {
                presenter.onSaveAs()
            }

            R.id.toolbar_action_share -> {
                presenter.share()
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }

        return true
    }

    override fun showPreview(drawable: Drawable) {
        // Presenter callbacks can arrive after the fragment is detached, and isAdded keeps them
        // from touching the view.
        if (isAdded) {
            showContent()

            image.setDrawable(drawable)
        }
    }

    // Checks the storage permission, then lets the user pick a target folder
    override fun clear() {
        accessProvider.execute(OpenBrowserActivityEvent(this))
    }

    override fun showFile(file: File) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            // The file is shared through a Uri from MailFileProvider rather than a raw path.
            putExtra(Intent.EXTRA_STREAM, MailFileProvider.getUri(context, file))
            type = MIME_TYPE_ALL_IMAGE
        }
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
    }

    override fun showMessage(@StringRes messageRes: Int) {
        if (isAdded) {
            showContent()

            Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
        }
    }

    private fun showContent() {
        progress.visibility = View.GONE

        image.visibility = View.VISIBLE
    }

    private fun openFileBrowser() {
        val browserFileIntent = Intent(activity, MailFileBrowserActivity::class.java)
        // Asks the browser for folders only; its result is handled in onRequestResult under
        // SAVE_ATTACHMENT.
        browserFileIntent.putExtra("extra_only_folder", true)

        startActivityForRequest(browserFileIntent, RequestCode.SAVE_ATTACHMENT)
        activity?.overridePendingTransition(R.anim.open_up_activity, R.anim.close_up_activity)
    }

    override fun onRequestResult(requestCode: RequestCode?, resultCode: Int, data: Intent?) {
        super.onRequestResult(requestCode, resultCode, data)

        if (requestCode == RequestCode.SAVE_ATTACHMENT && resultCode == Activity.RESULT_OK) {
            val folderPath = data?.getStringExtra("EXT_FOLDER_FOR_SAVE")
            // A successful result must carry the folder path, which is passed to the presenter for
            // saving.
            presenter.saveTo(File(folderPath!!))
        }
    }

    private class OpenBrowserActivityEvent(fragment: FinesPhotoFragment) : WriteExternalStoragePermissionCheckEvent<FinesPhotoFragment, EmptyHolder>(fragment) {

        companion object {
            private const val serialVersionUID: Long = 3173827214853699163L
        }

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessCallBackHolder) {
            // The base check runs first; if it throws AccessibilityException, the browser is not
            // opened.
            super.access(holder)

            // The owner is nullable, so the browser opens only when the owner is set, while the
            // event is completed either way.
            owner?.let {
                it.openFileBrowser()
            }

            onEventComplete()
        }

        override fun getCallHandler(owner: FinesPhotoFragment): EmptyHolder = EmptyHolder()
    }

    companion object {

        private const val URL_EXTRA = "url_extra"
        private const val MIME_TYPE_ALL_IMAGE = "image/*"

        /**
         * Puts the URL into the arguments, which is the only place onViewCreated reads it from.
         */
        fun newInstance(url: String): FinesPhotoFragment {
            val fragment = FinesPhotoFragment()

            val args = Bundle()
            args.putString(URL_EXTRA, url)
            fragment.arguments = args

            return fragment
        }
    }
}
