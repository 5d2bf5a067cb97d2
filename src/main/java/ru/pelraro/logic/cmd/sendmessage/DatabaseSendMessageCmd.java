/*
 * Adds a local database step after a successful send: onSendSucceeded queues the command a
 * subclass builds from the current parameters. Because that step is a DatabaseCommand, its result
 * is not copied onto the send's status.
 */
package ru.pelraro.logic.cmd.sendmessage;

import android.content.Context;

import ru.pelraro.data.cmd.database.DatabaseCommand;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.logic.cmd.DelayResolver;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.network.TaggedValue;

public abstract class DatabaseSendMessageCmd extends ComplexSendMessageCmd {

    public DatabaseSendMessageCmd(Context context, MailboxContext mailboxContext, SendMailParameters parameters,
                                  DelayResolver delayResolver) {
        super(context, mailboxContext, parameters, delayResolver);
    }

    @Override
    protected void onSendSucceeded() {
        addCommand(createDatabaseCmd(parameters));
    }

    abstract DatabaseCommand<TaggedValue<String>, MailMessage, String> createDatabaseCmd(SendMailParameters parameters);
}
