/*
 * Replies to one mail message from a notification. It loads the original message's content by id,
 * builds send parameters that address the reply to that message's reply-to, and hands them to the
 * content API to send. start() triggers the load, and MessageContentCallback receives the result;
 * on success it calls dataManager.sendMessage with this object as the callback handler. The
 * content API then calls handle(), whose callback passes the prepared parameters to
 * SendMailService. A failed or non-OK load only logs and shows a toast, and nothing is sent.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import android.widget.Toast
import com.my.mail.R
import ru.pelraro.arbiter.RequestArbiter
import ru.pelraro.data.cmd.server.RequestInitiator
import ru.pelraro.data.entities.MailMessageContent
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.data.entities.SendMessagePersistParamsImpl
import ru.pelraro.logic.cmd.MailContentLoadCmd
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason
import ru.pelraro.logic.cmd.sendmessage.SendMessageType
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.logic.content.MailItemTransactionCategory
import ru.pelraro.logic.content.impl.BaseMailboxContext
import ru.pelraro.mailbox.cmd.CommandResultFuture
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.Dispatchers
import ru.pelraro.ui.fragments.mailbox.newmail.FilledMailFragment
import ru.pelraro.ui.fragments.mailbox.newmail.HtmlBodyFactory
import ru.pelraro.util.SubjectFormatter
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SmartChoicesEmailSender")
class SmartChoicesEmailSender(val context: Context,
                              private val dataManager: MailContentApi,
                              private val account: String, private val msgId: String,
                              private val reply: String) :
        MailContentApi.CallbackHandler<MailContentApi.SendResultCallback> {

    companion object {
        private val log = Log.getLog(SmartChoicesEmailSender::class.java)
    }

    /**
     * This one factory renders the HTML body, supplies the header factory used for attach
     * metadata, and has its name stored in the params, so all three agree.
     */
    private val htmlBodyFactory = HtmlBodyFactory.FILLED_WITH_WEBVIEW_MAIL_FRAGMENT_EXISTING_REPLY

    fun start() {
        // Callbacks run on the direct executor, that is, on whichever thread completes the
        // command. If createLoadCommand yields null, nothing is observed and no reply goes out.
        createLoadCommand()?.observe(Dispatchers.directExecutor(), MessageContentCallback())
    }

    /**
     * The load is a manual request for msgId, run on a fresh mailbox context built from account
     * and executed through the arbiter taken from context.
     */
    private fun createLoadCommand(): CommandResultFuture<Any>?
            = MailContentLoadCmd(context, BaseMailboxContext(MailboxProfile(account)),
            MailContentLoadCmd.MailContentParams(msgId, account), RequestInitiator.MANUAL)
            .execute(RequestArbiter.from(context))

    private inner class MessageContentCallback : CommandResultFuture.CommandCallback<Any> {
        override fun onDone(data: Any?) {
            // Any result other than CommandStatus.OK, null included, is routed to onError with no
            // exception, so that log entry carries none.
            if (data is CommandStatus.OK<*>) {
                dataManager.sendMessage(createPersistParams(data.data as MailMessageContent),
                        this@SmartChoicesEmailSender)
            } else {
                onError(null)
            }
        }

        override fun onCancelled() {
        }

        override fun onError(error: Exception?) {
            log.e("Failed to get mail message content", error)
            Toast.makeText(context, R.string.failed_to_send_message_from_notification, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Builds the reply. From and login are the account, To is the original's reply-to, Cc and Bcc
     * are empty, and sendingModeMessageId ties the reply to msgId.
     */
    private fun createPersistParams(content: MailMessageContent): SendMessagePersistParamsImpl {
        return SendMessagePersistParamsImpl.createInstance().apply {
            val replyPlainBody = FilledMailFragment.buildPlainBody(context, reply, account)
            setFrom(account)
            setTo(content.replyTo)
            setLogin(account)
            setCc("")
            setBcc("")
            // An empty original subject is replaced by the localized placeholder before
            // normalize() runs.
            setSubject(SubjectFormatter(content.subject)
                    .withEmptySubject(context.getString(R.string.mailbox_mailmessage_empty_subject))
                    .normalize()
                    .build())
            setMessageBodyPlain(replyPlainBody)
            setMessageBodyHtml(buildBodyHtml(replyPlainBody, content))
            setSendDate(0)
            setHtmlBodyFactory(this@SmartChoicesEmailSender.htmlBodyFactory.name)
            setTransactionCategory(MailItemTransactionCategory.NO_CATEGORIES)
            // Messages flagged as a smart-reply stage get the stage variant of the send type; all
            // others get the regular smart-reply choice.
            setSendMessageType(if (content.isSmartReplyStage) SendMessageType.STAGE_SMART_REPLY_CHOICE
                    else SendMessageType.SMART_REPLY_CHOICE)
            setSendMessageReason(SendMessageReason.NEW_MAIL)
            setSendingModeMessageId(msgId)
        }
    }

    /**
     * The HTML body wraps the same plain reply text, together with the original content and its
     * attach info, using the device's configured locale.
     */
    private fun buildBodyHtml(replyPlainBody: String, content: MailMessageContent) =
            htmlBodyFactory.getBodyHtml(context, HtmlBodyFactory.PlainBody.of(replyPlainBody),
                    account, context.resources.configuration.locale, content,
                    HtmlBodyFactory.AttachMetadata.fromAttachInfo(htmlBodyFactory.getHeaderFactory()
                    .createAttachInfo(context, content)), true)

    /**
     * Called by the content API after sendMessage. Of the two callbacks supplied here, only the
     * prepared-message one acts.
     */
    override fun handle(call: MailContentApi.ValueConsumer<MailContentApi.SendResultCallback>) {
        call.call(object : MailContentApi.SendResultCallback {

            // A missing attachment is ignored, so no notice or fallback follows.
            override fun onAttachNotFound() {}

            override fun onMessagePrepared(result: SendMessagePersistParamsImpl) {
                SendMailService.sendMessage(context.applicationContext, result)
            }
        })
    }
}
