/*
 * Builds a MailboxCommand from a list of commands and overrides each step's execution so that any
 * non-null step result is copied into the chain's own result, letting later results replace
 * earlier ones.
 */
package ru.pelraro.data.cmd.database;

import android.support.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandContext;
import ru.pelraro.mailbox.cmd.MailboxCommand;

/**
 * Runs commands that read and write the database one after another; the result of the chain is
 * the result of the last step that finished (a failed or cancelled step ends the chain with its
 * status).
 */
public class DbCommandChain extends MailboxCommand {

    /**
     * Commands are added in argument order.
     */
    public static DbCommandChain create(Command<?, ?>... commands) {
        DbCommandChain chain = new DbCommandChain();
        for (Command<?, ?> command : commands) {
            chain.addCommand(command);
        }
        return chain;
    }

    @Nullable
    @Override
    protected <T> T onExecuteCommand(Command<?, T> command, CommandContext context) throws JSONException {
        T result = super.onExecuteCommand(command, context);
        // A step that returns null leaves the earlier result in place; for example, results A then
        // null give A as the chain's result.
        if (result != null) {
            setResult(result);
        }
        return result;
    }
}
