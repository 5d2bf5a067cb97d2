/*
 * Downloads a fine photo from its URL, copies it into the app's external cache and shows it to the
 * view as a drawable, then saves or shares that cached copy on request. loadImage starts a Glide
 * file download. Its success listener copies the file, records it in imageFile and submits a
 * second request that decodes the copy. loadRequest holds the most recently submitted request, so
 * cancelLoading reaches whichever stage is running. Errors reach the view as string resources.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Environment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import com.my.mail.R

import java.io.File

import kotlin.math.abs

import ru.pelraro.utils.NetworkUtils

class FinePhotoPresenter(val view: PhotoView.PhotoPickerListener,
                          private val savingPhotoDelegate: PhotoCopyCallback,
                          private val context: Context) : PhotoView {

    /**
     * Starts as the download request and is replaced by the drawable request once the download has
     * been cached.
     */
    private var loadRequest: FutureTarget<*>? = null
    /**
     * Stays null until the download has been copied into the cache, so save, save-as and share do
     * nothing before then.
     */
    private var imageFile: File? = null

    override fun loadImage(imageUrl: String) {
        this.loadRequest = submitFileRequest(imageUrl, object : RequestListener<File> {
            override fun onResourceReady(resource: File?, model: Any?, target: Target<File>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                resource?.saveToCache(imageUrl)

                // Returning true tells Glide the result was handled here, so the target is not
                // notified.
                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<File>?,
                                      isFirstResource: Boolean): Boolean {
                showLoadError(e)

                // Returning false lets Glide pass the failure on to the target as well.
                return false
            }
        })
    }

    override fun saveToDownloads() {
        imageFile?.let {
            val destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            savingPhotoDelegate.onPhotoReplaced(it, destinationDir)
        }
    }

    override fun onSaveAs() {
        if (imageFile != null) {
            // Starts the folder-picking flow only when there is a file to save; the chosen folder
            // comes back through saveTo.
            view.clear()
        }
    }

    override fun saveTo(destinationDir: File) {
        imageFile?.let {
            savingPhotoDelegate.onPhotoReplaced(it, destinationDir)
        }
    }

    override fun share() {
        imageFile?.let {
            view.showFile(it)
        }
    }

    override fun cancelLoading() {
        loadRequest?.cancel(false)
    }

    private fun File.saveToCache(imageUrl: String) {
        val cacheDir = context.externalCacheDir

        val cachedFile = File(cacheDir, imageUrl.cacheFileName())
        // Overwrites any earlier cached copy with the same name.
        this.copyTo(cachedFile, true)
        imageFile = cachedFile

        // This request reads the local cached copy rather than the network, and its drawable goes
        // only to the view.
        this@FinePhotoPresenter.loadRequest = submitDrawableRequest(cachedFile, object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?,
                                         dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                resource?.let {
                    view.showPreview(it)
                }

                return true
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?,
                                      isFirstResource: Boolean): Boolean {
                showUnknownError(e)

                return false
            }
        })
    }

    private fun submitFileRequest(imageUrl: String, listener: RequestListener<File>): FutureTarget<File> =
            Glide.with(context)
                    .downloadOnly()
                    .load(imageUrl)
                    .listener(listener)
                    .submit()

    private fun submitDrawableRequest(imageFile: File, listener: RequestListener<Drawable>): FutureTarget<Drawable> =
            Glide.with(context)
                    .asDrawable()
                    .load(imageFile)
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.RESOURCE))
                    .listener(listener)
                    .submit()

    private fun showLoadError(@Suppress("UNUSED_PARAMETER") exception: Exception?) {
        // With no connection at failure time the network message is shown; any other failure gets
        // the generic error.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            view.showMessage(R.string.network_error_no_connection)
        } else {
            view.showMessage(R.string.unknown_error)
        }
    }

    private fun showUnknownError(@Suppress("UNUSED_PARAMETER") exception: Exception?) {
        view.showMessage(R.string.unknown_error)
    }

    /**
     * Names the cache file from the URL's hash, so the same URL always maps to the same file; a
     * hash of -42 gives Fine_42.jpeg.
     */
    private fun String.cacheFileName(): String = "Fine_${abs(hashCode())}.jpeg"
}
