/*
 * Thread-message loader that replaces the parent's query command with one that selects the
 * messages in a thread that have no body.
 */
package ru.pelraro.logic.cmd.prefetch;

import android.content.Context;
import android.support.annotation.NonNull;

import ru.pelraro.data.cmd.database.SelectMessagesInThreadDbCmd;
import ru.pelraro.logic.content.MailboxContext;

public class BodylessMessagesSource extends ThreadMailsLoader {

    public BodylessMessagesSource(Context context, MailboxContext params) {
        // The argument order is swapped relative to the parent constructor, which takes params
        // first.
        super(params, context);
    }

    @NonNull
    @Override
    protected SelectMessagesInThreadDbCmd createThreadMessagesCmd(SelectMessagesInThreadDbCmd.Params param) {
        return new SelectBodylessMailsInThread(getContext(), param);
    }
}
