/*
 * Asks the server, once per mailbox profile, which authentication type each login uses and
 * collects the answers into a map keyed by login. That map is set as the group's result at
 * construction, so it starts empty and fills in as each request finishes.
 */
package ru.pelraro.logic.auth

import android.content.Context
import ru.pelraro.auth.request.AuthType
import ru.pelraro.auth.request.PushAuthInfoRequest
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.MailboxCommand
import ru.pelraro.serverapi.ApiStatus

class AccountAuthTypeCommandGroup(profileList: List<MailboxProfile>, context: Context) : MailboxCommand() {

    private val authTypes = mutableMapOf<String, AccountAuthType>()

    init {
        profileList.forEach {
            addCommand(PushAuthInfoRequest(context, PushAuthInfoRequest.AuthRequestParams(it.login)))
        }
        result = authTypes
    }

    override fun <R> onExecuteCommand(command: Command<*, R>?, selector: CommandContext?): R? {
        val status = super.onExecuteCommand(command, selector)
        val requestParams = (command as PushAuthInfoRequest).params
        val accountName = requestParams.login
        // Unsupported is written first so that a failed request, or one that was not both sent and
        // confirmed, leaves this value. Profiles that share a login overwrite each other's entry.
        authTypes[accountName] = AccountAuthType.ACCOUNT_UNSUPPORTED

        if (ApiStatus.statusOK(status)) {
            val data = (status as CommandStatus.OK<*>).data
            val response = data as PushAuthInfoRequest.Result
            if (response.isSent && response.isConfirmed) {
                // Any confirmed type other than PASSWORD is recorded as SMS.
                authTypes[accountName] = if (response.authType == AuthType.PASSWORD)
                    AccountAuthType.PASSWORD
                else
                    AccountAuthType.SMS
            }
        }

        return status
    }
}
