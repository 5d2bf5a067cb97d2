/*
 * Saves a photo into a chosen folder by running a storage-permission event through the fragment's
 * access provider. The event hands the file to the data manager and reports the outcome in a
 * toast.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines.photos

import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.widget.Toast

import com.my.mail.R

import java.io.File

import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment
import ru.pelraro.ui.fragments.mailbox.WriteExternalStoragePermissionCheckEvent

class SavingPhotoDelegateImpl(private val fragment: MailboxBaseFragment) : PhotoCopyCallback {

    override fun onPhotoReplaced(image: File, destinationDir: File) {
        // The target keeps the source's file name, so Fine_42.jpeg saved to Downloads becomes
        // Downloads/Fine_42.jpeg.
        fragment.accessProvider.execute(CopyFileEvent(fragment, image, File(destinationDir, image.name)))
    }

    private class CopyFileEvent(
            fragment: MailboxBaseFragment,
            private val source: File,
            private val target: File
    ) : WriteExternalStoragePermissionCheckEvent<MailboxBaseFragment, MailContentApi.FileMoveCallback>(fragment) {

        companion object {
            private const val serialVersionUID = -9016272018153286012
        }

        @Throws(AccessibilityException::class)
        override fun access(holder: AccessCallBackHolder) {
            super.access(holder)

            // The target goes first and the source second, and the event itself is passed as the
            // third argument.
            dataManagerOrThrow.moveAttachment(target, source, this)

            onEventComplete()
        }

        /**
         * Results are shown in a toast: success names the folder the file landed in, and failure
         * names the intended target folder.
         */
        override fun getCallHandler(fragment: MailboxBaseFragment): MailContentApi.FileMoveCallback =
                object : MailContentApi.FileMoveCallback {

                    override fun onMoved(file: File) {
                        showToast(fragment, R.string.file_saved_in_folder, file.parentFile.absolutePath)
                    }

                    override fun onError() {
                        showToast(fragment, R.string.error_file_loading, target.parentFile.absolutePath)
                    }

                    private fun showToast(fragment: Fragment, @StringRes messageRes: Int, path: String) {
                        // The toast is skipped once the fragment is detached, because getString
                        // and context need it attached.
                        if (fragment.isAdded) {
                            val message = fragment.getString(messageRes, path)
                            Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show()
                        }
                    }
                }
    }
}
