/*
 * Turns the completion of a mail-loading command into a call on a
 * MailContentApi.HeaderEventCallback. A status is taken from the command, or from the sync
 * command's entry when the command is a group. A success passes the loaded count on, a missing
 * folder makes the data manager reload, and any other status becomes a HeaderEventError reported
 * with the login state. Each notification is wrapped in a ValueConsumer and given to
 * CallbackHandler.handle.
 */
package ru.pelraro.logic.content.impl

import ru.pelraro.data.cmd.server.MailboxCommandWrapper
import ru.pelraro.data.cmd.server.ServerCommandWrapper
import ru.pelraro.logic.cmd.AbstractLoadMailsCommand
import ru.pelraro.logic.cmd.SyncMailItemsCommand
import ru.pelraro.logic.content.HeaderEventError
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandCompleteListener
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.network.NetworkCommandStatus
import ru.pelraro.serverapi.MailCommandStatus

open class CommandResultListener(private val mDataManager: MailContentApi,
                                 private val callback: MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback>?) : CommandCompleteListener {

    override fun onCommandComplete(command: Command<*, *>) {
        // With a null handler the status is never examined, so a missing folder triggers no reload
        // either.
        callback?.let { deliverResult(it, command) }
    }

    private fun deliverResult(callback: MailContentApi.CallbackHandler<MailContentApi.HeaderEventCallback>, cmd: Command<*, *>) {
        val status = extractStatus(cmd)
        // NOT_MODIFIED is kept off the success path even if it is an OK, so it reaches
        // toErrorEvent and is reported as HeaderEventError.NOT_MODIFIED.
        if (status is CommandStatus.OK && status !is CommandStatus.NOT_MODIFIED) {
            // Successful statuses must carry a LoadMailsResult as data, or this cast throws
            // ClassCastException.
            val result: AbstractLoadMailsCommand.LoadMailsResult<*, *> = status.data as AbstractLoadMailsCommand.LoadMailsResult<*, *>
            callback.handle(SuccessNotification<Any>(result))
        } else if (status is MailCommandStatus.ERROR_FOLDER_NOT_EXIST) {
            // In this case the callback receives no notification at all.
            mDataManager.reload()
        } else {
            val error = status.toErrorEvent()
            callback.handle(object : MailContentApi.ValueConsumer<MailContentApi.HeaderEventCallback> {
                override fun call(af: MailContentApi.HeaderEventCallback) {
                    af.onError(error, mDataManager.isLoggedIn())
                }
            })
        }
    }

    // For a command group, the status of its (possibly wrapped) sync command is used
    private fun extractStatus(cmd: Command<*, *>): CommandStatus<*>? {
        when {
            // Cancellation is checked first, so a cancelled group yields CANCELLED whatever its
            // children returned.
            cmd.isCancelled -> return CommandStatus.CANCELLED<Any>()
            cmd is CommandGroup -> {
                cmd.results.forEach {
                    val c = it.key.let { cmd ->
                        if (cmd is ServerCommandWrapper<*>) {
                            cmd.command
                        } else if (cmd is MailboxCommandWrapper) {
                            cmd.command
                        } else {
                            cmd
                        }
                    }
                    if (c is SyncMailItemsCommand<*, *, *>) {
                        return it.value as CommandStatus<*>?
                    }
                }
            }
            else -> return cmd.result as CommandStatus<*>
        }
        // A group with no sync command ends here, and the null is reported as
        // HeaderEventError.NULL.
        return null
    }

    private fun CommandStatus<*>?.toErrorEvent(): HeaderEventError {
        // Specific statuses are tested before the general CommandStatus.ERROR, so any of them that
        // is also an ERROR keeps its own event.
        return when {
            this == null -> HeaderEventError.NULL
            this is CommandStatus.CANCELLED -> HeaderEventError.CANCELED
            this is CommandStatus.NOT_MODIFIED -> HeaderEventError.NOT_MODIFIED
            this is CommandStatus.NOT_EXECUTED -> HeaderEventError.NO_EXECUTED
            this is NetworkCommandStatus.FOLDER_ACCESS_DENIED -> HeaderEventError.FOLDER_ACCESS_DENIED
            this is MailCommandStatus.IMAP_ACTIVATION_NOT_READY -> HeaderEventError.IMAP_ACTIVATION_NOT_READY
            this is NetworkCommandStatus.ERROR_RETRY_LIMIT_EXCEEDED -> HeaderEventError.ERROR_RETRY_LIMIT_EXCEEDED
            this is CommandStatus.ERROR -> HeaderEventError.ERROR
            else -> HeaderEventError.UNDEFINED
        }
    }

    private class SuccessNotification<T>(private val result: AbstractLoadMailsCommand.LoadMailsResult<*, *>) : MailContentApi.ValueConsumer<MailContentApi.HeaderEventCallback> {
        override fun call(af: MailContentApi.HeaderEventCallback) = af.onSuccess(result.count)
    }
}
