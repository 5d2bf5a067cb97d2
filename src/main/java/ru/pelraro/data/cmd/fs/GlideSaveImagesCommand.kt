/*
 * Starts preloading two lists of image URLs through GlideImagePreLoader, one plain and one that
 * needs the given account for authorization. The command runs on the IPC single-command executor
 * and returns OK as soon as preloadWithAccount returns, so its status says nothing about whether
 * the images loaded. The real outcome reaches only ImageLoadCallback, which logs success or
 * failure. account may be null and is passed through unchanged.
 */
package ru.pelraro.data.cmd.fs

import android.accounts.Account
import android.content.Context
import android.support.annotation.Keep
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CodeExecutor
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.ui.fragments.mailbox.GlideImagePreLoader
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "GlideSaveImagesCommand")
class GlideSaveImagesCommand(private val context: Context,
                             private val imageUrls: List<String>,
                             private val imageUrlsRequiredAuth: List<String>,
                             private val account: Account?) : Command<Unit, Any>(null) {
    /**
     * One callback instance per command, registered on each preloader this command creates.
     */
    private val loadCallback: ImageLoadCallback = ImageLoadCallback()

    override fun onExecute(requestManager: CommandContext): CommandStatus<Unit> {
        return cacheImages(requestManager)
    }

    override fun selectCodeExecutor(executorSelector: CommandContext): CodeExecutor
            = executorSelector.getSingleCommandExecutor("IPC")

    open protected fun cacheImages(executorSelector: CommandContext): CommandStatus<Unit> {
        log.d("Caching images using Glide started!")
        log.d("Ordinary images count: ${imageUrls.size}")
        log.d("Images required auth count: ${imageUrlsRequiredAuth.size}")
        val preLoader = GlideImagePreLoader(context)
        preLoader.setListener(loadCallback)
        // Both lists are copied into arrays for the preloader call, and empty lists are passed as
        // empty arrays.
        preLoader.preloadWithAccount(imageUrls.toTypedArray(), imageUrlsRequiredAuth.toTypedArray(), account)
        return CommandStatus.OK()
    }

    @Keep
    @Suppress("unused")
    private fun getAccount(): String { // login of the current mailbox profile
        val dataManager = CommonDataManager.from(context)
        return dataManager.mailboxContext.profile.getLogin()
    }

    /**
     * The class is nested, not inner, so it holds no reference to the command and reports only
     * through the companion logger.
     */
    class ImageLoadCallback : GlideImagePreLoader.PreloadCallback {
        override fun onSuccess() {
            log.d("Loading images has completed successfully!")
        }

        override fun onFailure() {
            log.e("Loading images has failed!")
        }
    }

    companion object {
        private val log = Log.getLog(GlideSaveImagesCommand::class.java)
    }
}
