/*
 * Handles a smart reply chosen from a notification as a service event. When access runs, it can
 * mark the original message as read, and then it sends the reply text through
 * SmartChoicesEmailSender. Whether to mark it as read comes from the notification smart-replies
 * configuration, which is read again on every call.
 */
package ru.pelraro.logic.sendmessage

import android.content.Context
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.cmd.MarkOperation
import ru.pelraro.logic.content.AccessCallBackHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.EditorFactory
import ru.pelraro.logic.content.MailContentApi
import ru.pelraro.mailapp.service.MailServiceImpl
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "SmartReplyEvent")
class SmartReplyEvent(service: MailServiceImpl, val context: Context, val dataManager: MailContentApi,
                      val account: String, val msgId: String, val reply: String) :
        MailServiceImpl.BaseServiceEvent(service) {

    companion object {
        private val log = Log.getLog(SmartReplyEvent::class.java)
    }

    @Throws(AccessibilityException::class)
    override fun access(accessCallBack: AccessCallBackHolder) {
        log.d("Access started in SmartReplyEvent")
        val configuration = ConfigurationRepository.from(context).getConfiguration()
        val smartReplies = configuration.getNotificationSmartReplies()
        if (smartReplies.isMarkAsReadEnabled()) {
            // The editor targets only msgId and uses a profile built from account rather than the
            // current one. It skips the access check against the current profile id, and
            // UNREAD_UNSET clears the unread flag.
            val authEditor = EditorFactory.MailsEditorFactory(arrayOf(msgId), emptyList()).edit(service.commonDataManager)
            authEditor.withCustomProfile(MailboxProfile(account, null))
                    .withHandler(this)
                    .withAccessCallBack(accessCallBack)
                    .withoutAccessCheck(service.commonDataManager.currentProfileId)
                    .mark(MarkOperation.UNREAD_UNSET)
        }
        // The reply is sent whether or not marking ran, right after the mark request is issued.
        sendReply()
        log.d("Access finished in SmartReplyEvent")
    }

    private fun sendReply() {
        SmartChoicesEmailSender(context, dataManager, account, msgId, reply).start()
    }

    /**
     * Equality and the hash use only account, msgId and reply. Service, context and dataManager
     * are ignored, so two events carrying the same reply to the same message compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SmartReplyEvent

        return account == other.account
                && msgId == other.msgId
                && reply == other.reply
    }

    override fun hashCode(): Int {
        var result = account.hashCode()
        result = 31 * result + msgId.hashCode()
        result = 31 * result + reply.hashCode()
        return result
    }
}
