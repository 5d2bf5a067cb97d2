/*
 * Sends a POST to api/v1/messages/snoozes/remove that clears the snooze on one message, authorized
 * as TORNADO_MPOP. The login and server timestamp are both derived from the given MailboxContext.
 * Only the message id goes to the server. The previous snooze date is kept in the params and
 * exposed through SnoozeSyncCommand.RollbackParams, together with the id. Equality covers both
 * fields, so two requests for the same message but different earlier dates are not equal.
 */
package ru.pelraro.data.cmd.server

import android.content.Context
import ru.pelraro.logic.cmd.reminder.SnoozeSyncCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxUtils
import ru.pelraro.network.HttpMethod
import ru.pelraro.network.Param
import ru.pelraro.network.ParamNames
import ru.pelraro.serverapi.MailAuthorizationApiType
import ru.pelraro.serverapi.ServerCommandEmailParams

@ParamNames(names = ["api", "v1", "messages", "snoozes", "remove"])
internal class RemoveSnoozeRequest(context: Context, params: Params) : SnoozeRequestCommand<RemoveSnoozeRequest.Params>(context, params) {
    override fun getAuthorizationApiType(): MailAuthorizationApiType {
        return MailAuthorizationApiType.TORNADO_MPOP
    }

    internal class Params(context: MailboxContext, mailId: String, prevSnoozeDate: Long) : ServerCommandEmailParams(MailboxUtils.getLogin(context), MailboxUtils.toServerApi(context)), SnoozeSyncCommand.RollbackParams {
        @Param(method = HttpMethod.POST, name = "id")
        private val id: String = mailId
        private val prevDate: Long = prevSnoozeDate

        override fun getMailId(): String = id

        override fun getPrevSnoozeDate(): Long = prevDate
        /**
         * Requires the superclass fields to match as well, then the id, then prevDate.
         */
        override fun equals(o: Any?): Boolean {
            if (this === o) {
                return true
            }
            if (o !is Params) {
                return false
            }
            if (!super.equals(o)) {
                return false
            }
            val params: Params = o
            return if (id != params.id) {
                false
            } else prevDate == params.prevDate
        }

        /**
         * Folds in the base hash, the id and prevDate in that order with factor 31; for example, a
         * base of 1, an id hash of 2 and a date hash of 3 give (31*1+2)*31+3 = 1026.
         */
        override fun hashCode(): Int {
            var result: Int = super.hashCode()
            result = 31 * result + id.hashCode()
            result = 31 * result + prevDate.hashCode()
            return result
        }
    }
}
